package com.obmeren.app.documents

import android.view.View
import android.widget.LinearLayout
import com.zs.scan.turing.R

/** Shows the search bar; its keyboard search action opens FileSearchActivity. */
class SearchClickAction(val f: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        // Both top bars hide so only the search bar remains.
        f.findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
        f.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        f.findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
    }
}
