/*
 * Shows the Photo from "photos": its type as the title, folderPath as the text, and the first path
 * as the picture.
 */
package com.obmeren.app.documents

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.photoscan.bean.Photo
import com.zs.scan.turing.R

/** A recognition result ("photos": the image, and the result text in folderPath). */
class PhotoResultActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_photo_result

    override fun initView() {
        val photo = intent.getParcelableExtra<Photo>("photos")!!
        findViewById<View>(R.id.iv_back).clickShakeLess { finish() }
        findViewById<TextView>(R.id.tv_title).text = photo.type
        findViewById<TextView>(R.id.tv_result).text = photo.folderPath
        // With a null or empty path list, Glide is given null.
        Glide.with(this).load(photo.paths?.firstOrNull()).into(findViewById<ImageView>(R.id.iv_photo))
    }
}
