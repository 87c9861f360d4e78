/*
 * Maps each of six popup option ids to a sort field index from 0 to 5 and a direction, stores both
 * on the fragment and refreshes the list. Fields 0, 2 and 5 sort ascending, while fields 1, 3 and
 * 4 sort descending. Any other id is ignored and causes no refresh.
 */
package com.obmeren.app.documents

import com.cyrotor.ui.SortPopup

class SortOptionListener(private val f: DocumentListFragment) : SortPopup.OptionListener {
    override fun onOptionSelected(id: Int) {
        when (id) {
            2131231280 -> {
                f.setSortField(0)
                f.setSortAscending(true)
                f.refreshView()
            }

            2131231281 -> {
                f.setSortField(1)
                f.setSortAscending(false)
                f.refreshView()
            }

            2131231282 -> {
                f.setSortField(2)
                f.setSortAscending(true)
                f.refreshView()
            }

            2131231283 -> {
                f.setSortField(3)
                f.setSortAscending(false)
                f.refreshView()
            }

            2131231225 -> {
                f.setSortField(4)
                f.setSortAscending(false)
                f.refreshView()
            }

            2131231226 -> {
                f.setSortField(5)
                f.setSortAscending(true)
                f.refreshView()
            }
        }
    }
}
