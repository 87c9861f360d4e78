/*
 * Collects the image paths of every selected item in the fragment's current list and hands them to
 * ActivityNavigator.shareFiles as File objects. Each item's imagesJson holds a JSON list of path
 * strings, and StringListTypeToken3 supplies its type. After sharing, the normal top bar is
 * restored and the adapter leaves select mode.
 */
package com.valvono.main.files

import android.view.View
import app.navigation.core.ActivityNavigator
import com.google.gson.Gson
import com.zs.scan.turing.R
import java.io.File
import com.obmeren.app.documents.DocumentListFragment
import com.obmeren.app.documents.StringListTypeToken3

class ShareClickAction(private val fragment: DocumentListFragment) : () -> Unit {

    override fun invoke() {
        val files = mutableListOf<File>()
        if (fragment.getCurrentList().isNotEmpty()) {
            for (i in fragment.getCurrentList().indices) {
                if (fragment.getCurrentList()[i].isSelected) {
                    // Items whose imagesJson is null or empty add nothing, so the JSON is parsed
                    // only when it has text.
                    if (!(fragment.getCurrentList()[i].imagesJson == null || fragment.getCurrentList()[i].imagesJson!!.isEmpty())) {
                        val list: List<String> = Gson().fromJson(
                            fragment.getCurrentList()[i].imagesJson,
                            StringListTypeToken3().type
                        )
                        for (j in list.indices) {
                            files.add(File(list[j]))
                        }
                    }
                }
            }
        }

        // When nothing is selected or no selected item has images, shareFiles receives an empty
        // list.
        ActivityNavigator.shareFiles(
            fragment.requireActivity(),
            files
        )
        // The bars are reset and select mode is turned off right after the share call is made.
        fragment.findCachedViewById(R.id.ly_top).visibility = View.VISIBLE
        fragment.findCachedViewById(R.id.ly_top_file).visibility = View.GONE
        fragment.findCachedViewById(R.id.ly_buttom_action).visibility = View.GONE
        fragment.adapter.setSelectMode(false)
    }
}
