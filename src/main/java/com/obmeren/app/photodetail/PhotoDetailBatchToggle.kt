/*
 * Toggles a two-state batch-selection UI on the detail screen, using the right header button's
 * text as its state. The first press swaps the page scroll view for a selection list, rebuilds the
 * activity's shared items, selectedCount and selectedPaths from the photo's paths, and wires item
 * clicks. A later press marks everything selected. The companion handler keeps selectedCount in
 * step with each item toggle, so it relies on the items and adapter that the first branch set up.
 */
package com.obmeren.app.photodetail

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.photoscan.bean.PhotoChildItem
import com.zs.scan.turing.R

/** Enters batch selection mode, or selects every item when batch mode is already on. */
class PhotoDetailBatchToggle(private val photoDetail: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        toggleBatchMode()
    }

    fun toggleBatchMode() {
        // The mode is read from the button label rather than a flag, and the first branch relabels
        // it, so the next call takes the else branch.
        if (photoDetail.findViewById<TextView>(R.id.tv_right).text.toString().trim() == "批量") {
            photoDetail.findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
            photoDetail.findViewById<NestedScrollView>(R.id.rly_photo).visibility = View.GONE
            photoDetail.findViewById<TextView>(R.id.tv_left).text = "取消"
            photoDetail.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            photoDetail.findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            photoDetail.findViewById<TextView>(R.id.tv_title).text = "已选择0项"
            photoDetail.findViewById<TextView>(R.id.tv_right).text = "全选"
            photoDetail.findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            photoDetail.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            // The list is rebuilt from the current pages each time batch mode is entered.
            photoDetail.findViewById<RecyclerView>(R.id.ry_photo_choose).adapter = photoDetail.adapter
            // Selection state is reset before refilling, so counts start at zero even after an
            // earlier session.
            photoDetail.items.clear()
            photoDetail.selectedCount = 0
            photoDetail.selectedPaths = ArrayList<String>()
            val photo = photoDetail.photo!!
            val photoPaths = photo.paths
            // A null path list leaves items empty rather than failing, though photo itself must be
            // non-null.
            if (photoPaths != null) {
                for (photoPath in photoPaths) {
                    val chooseItem = PhotoChildItem()
                    chooseItem.path = photoPath
                    chooseItem.isChoose = false
                    chooseItem.isShowChoose = false
                    photoDetail.items.add(chooseItem)
                }
            }
            photoDetail.adapter.setData(photoDetail.items)
            photoDetail.adapter.setOnItemChildClickListener { madapter, view, position ->
                onItemChildClick(photoDetail, madapter, view, position)
            }
        } else {
            // The count is set straight to the item total, so 5 pages gives 5.
            photoDetail.selectedCount = photoDetail.items.size
            photoDetail.findViewById<TextView>(R.id.tv_title).text = "已选择" + photoDetail.selectedCount + "项"
            photoDetail.adapter.setShowChoose(true)
        }
    }

    companion object {
        fun onItemChildClick(photoDetail: PhotoDetailActivity, madapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (view.id == R.id.iv_right) {
                photoDetail.adapter.refreshItem(position)
                // The item's isChoose is read after refreshItem, so the count rises when that call
                // leaves it chosen and falls otherwise.
                if (photoDetail.items[position].isChoose) {
                    photoDetail.selectedCount++
                } else {
                    photoDetail.selectedCount--
                }
                photoDetail.findViewById<TextView>(R.id.tv_title).text = "已选择图片" + photoDetail.selectedCount + "张"
            }
        }
    }
}
