/*
 * Handles a tap on a document list entry in one of three ways: it opens a file preview, moves one
 * folder level deeper, or opens a photo detail screen. It reads and changes state on
 * DocumentListFragment: items, viewMode, currentIndex, displayItems and the adapter. Entries of
 * types 3 to 8 go straight to PhotoResultActivity. Other entries with children load their child
 * JSON and move viewMode from 0 to 1 or from 1 to 2. Leaf entries with file JSON open
 * PhotoDetailActivity. Gson parses the JSON fields into path string lists or DocumentItem lists.
 */
package com.obmeren.app.documents

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import com.google.gson.Gson
import com.photoscan.bean.Photo
import com.zs.scan.turing.R

import appkit.db.core.DocumentItem

/**
 * Built from the owning fragment and the tapped index; invoke reads the fragment's lists only when
 * it runs, so the index must match the items current at that time.
 */
class PhotoItemClickAction(val f: DocumentListFragment, val position: Int) : () -> Unit {
    override fun invoke() {

        // Entries of these types open directly in the file preview
        if (f.items[position].type == 3 ||
            f.items[position].type == 4 ||
            f.items[position].type == 6 ||
            f.items[position].type == 5 ||
            f.items[position].type == 7 ||
            f.items[position].type == 8
        ) {
            // Preview entries with no file JSON do nothing, and the panel visibility at the end is
            // left unchanged.
            if (f.items[position].fileJson().isNullOrEmpty()) return
            val type = StringListTypeToken().type
            // The file JSON is a string array of paths, so a stored array of two paths yields a
            // two-entry list.
            val urlsList = Gson().fromJson<List<String>>(f.items[position].fileJson(), type)
            val urlsList2 = ArrayList(urlsList)

            // level carries the current viewMode, and addTime carries the entry's date.
            val photo = Photo(
                paths = urlsList2,
                type = f.typeLabel(f.items[position].type),
                title = f.items[position].name,
                folderPath = f.items[position].path,
                level = f.viewMode,
                addTime = f.items[position].date()
            )
            val ctx = f.requireActivity()
            f.startActivity(
                Intent(
                    ctx,
                    PhotoResultActivity::class.java
                ).putExtra("photos", photo)
            )
            return
        }

        // A position past the end of items stops here, before selection mode or navigation
        // changes.
        if (f.items.size <= position) return
        f.adapter.setSelectMode(false)
        if (f.viewMode == 0) {
            f.openFirstLevel(position)
        } else if (f.viewMode == 1) {
            f.openSecondLevel(position)
        }

        // With viewMode 2, neither inner branch runs, so only the back control, the refresh and
        // the adapter update apply.
        if (f.items[position].hasChildren()) {
            f.requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE

            if (f.viewMode == 0) {

                f.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE

                if (f.items[position].hasChildren()) {
                    val type2 = PhotoListTypeToken2().type
                    val gson = Gson()

                    // The child JSON comes from the entry at currentIndex, not from the tapped
                    // position; missing JSON yields an empty first level.
                    if (!f.items[f.currentIndex].childJson().isNullOrEmpty()) {
                        val items1: List<DocumentItem> = gson.fromJson(
                            f.items[f.currentIndex].childJson(),
                            type2
                        )
                        f.setFirstLevelItems(items1)
                    } else {
                        f.setFirstLevelItems(ArrayList<DocumentItem>())
                    }
                }

                // The mode switch happens after the child list is stored; refresh and adapter
                // update run here and again after the branch.
                f.setViewMode(1)

                f.refreshView()
                f.adapter.updateItems(f.items)

            } else if (f.viewMode == 1) {

                f.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE

                if (f.items[position].hasChildren()) {
                    val type = PhotoListTypeToken().type
                    val gson = Gson()

                    // Here the tapped entry itself supplies the child JSON; empty JSON gives an
                    // empty second level.
                    if (!f.items[position].childJson().isNullOrEmpty()) {
                        val items2: List<DocumentItem> = gson.fromJson(
                            f.items[position].childJson(),
                            type
                        )
                        f.setSecondLevelItems(items2)
                    } else {
                        f.setSecondLevelItems(ArrayList<DocumentItem>())
                    }
                }

                // This action has no deeper branch than viewMode 2.
                f.setViewMode(2)
            }

            f.refreshView()
            f.adapter.updateItems(f.items)
        } else {

            // Leaf entries without file JSON open nothing but still reach the panel changes at the
            // end.
            if (!f.items[position].fileJson().isNullOrEmpty()) {

                val type = StringListTypeToken3().type
                val urlsList = Gson().fromJson<List<String>>(f.items[position].fileJson(), type)
                val urlsList2 = ArrayList(urlsList)

                val photo = Photo(
                    paths = urlsList2,
                    type = f.typeLabel(f.items[position].type),
                    title = f.items[position].name,
                    folderPath = f.items[position].path,
                    level = f.viewMode,
                    addTime = f.items[position].date(),
                    id = f.items[position].id
                )

                val id: Int

                // At the top level the photo id comes from displayItems at the tapped position;
                // deeper levels use currentIndex, so with currentIndex 1, a tap on index 3 reads
                // displayItems[1].
                if (f.viewMode == 0) {
                    id = f.displayItems[position].photoId()
                } else {
                    id = f.displayItems[f.currentIndex].photoId()
                }

                val ctx = f.requireActivity()
                f.startActivity(
                    Intent(
                        ctx,
                        PhotoDetailActivity::class.java
                    ).putExtra("id", id).putExtra("photos", photo)
                )
            }
        }

        // Every path reaches this except the early returns; it hides the bottom actions, search
        // and file bar and shows the plain top bar.
        f.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        f.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        f.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        f.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
    }
}
