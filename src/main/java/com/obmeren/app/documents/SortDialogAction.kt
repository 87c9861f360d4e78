/*
 * Shows the sort popup with a new SortOptionListener and the fragment's current sortOption
 * preselected, then clears select mode. The popup is created once and then reused from the
 * fragment.
 */
package com.obmeren.app.documents

import com.cyrotor.ui.SortPopup

class SortDialogAction(val fragment: DocumentListFragment) : () -> Unit {

    override fun invoke() {

        if (fragment.sortPopup == null) {
            fragment.sortPopup = SortPopup(fragment.requireActivity())
        }

        fragment.sortPopup!!.optionListener = SortOptionListener(fragment)
        fragment.sortPopup!!.show(fragment.childFragmentManager, "sortDialog")
        fragment.sortPopup!!.selected = fragment.sortOption
        fragment.inSelectMode = false
    }
}
