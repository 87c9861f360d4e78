/*
 * Lists the device's image files, lets the user pick some, copies the picks into new files and
 * returns them to the caller. initView reads the launch extras that set the selection limit and
 * then calls loadPhotos, which queries MediaStore into the photos list and hands that same list to
 * the adapter. Taps on a row's checkbox change both the adapter and the selectedCount field. The
 * next button starts copySelectedPhotos only while processing is false, and copySelectedPhotos
 * ends in finishWithResult, which packs the copied paths into a Photo with result code 701.
 */
package com.eldezo.wgxtwgxh.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ui.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gallery.adapter.PhotoPickerAdapter
import com.cyrotor.ui.LoadingDialog
import com.photoscan.bean.Photo
import com.photoscan.bean.PhotoChildItem
import com.zs.scan.turing.R

import java.io.File

import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import app.common.util.ToastUtils
import app.common.util.ClickBinder
import app.common.util.DateUtils
import toolkit.file.storage.FileUtil
import app.navigation.core.ActivityNavigator.copy
import app.navigation.core.launch
import app.navigation.core.show

class PhotoPickerActivity : BaseActivity() {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Running number of chosen rows, kept in step with the items' isChoose state by onItemClick;
     * copySelectedPhotos compares its copies against it.
     */
    private var selectedCount = 0
    var contentType = 0
    private var cardType: String? = null
    /**
     * Upper bound for multi-select, 20 unless the card type or the isagin extra changes it.
     */
    private var maxCount = 20
    private var isAgain: Int = 0
    /**
     * Set before copying starts so repeated taps on the next button are ignored; cleared again
     * only when nothing could be copied.
     */
    private var processing = false
    private var selectorNumber: Int = 0
    private val adapter by lazy { PhotoPickerAdapter(this) }

    private var photos = mutableListOf<PhotoChildItem>()

    private var resultPaths = mutableListOf<String>()

    override fun getLayoutId(): Int = 2131427361

    override fun initStatusBar() {}

    override fun initView(savedInstanceState: Bundle?) {

        PrefsUtil.put("isFirst", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        intent?.let {
            contentType = it.getIntExtra("contentType", 0)
            selectorNumber = it.getIntExtra("isSelectorqNumber", 0)
            isAgain = it.getIntExtra("isagin", 0)
            val cardType = it.getStringExtra("cardType")
            cardType?.let {
                this.cardType = cardType
                when (cardType) {
                    "身份证" -> {
                        maxCount = 2
                    }
                    "户口本" -> {
                        maxCount = 20
                    }
                    "卡证(双拼)" -> {
                        maxCount = 2
                    }
                    "护照" -> {
                        maxCount = 20
                    }
                    "户口本(双拼)" -> {
                        maxCount = 2
                    }
                    "行驶证" -> {
                        maxCount = 20
                    }
                    "驾驶证" -> {
                        maxCount = 20
                    }
                    "卡证" -> {
                        maxCount = 20
                    }
                    "银行卡" -> {
                        maxCount = 20
                    }
                    else -> {
                    }
                }
            }
            // A nonzero isagin extra overrides the card-type limit, so with selectorNumber 3 the
            // limit is 3 even for a type that set 2.
            if (isAgain != 0) {
                maxCount = selectorNumber
            }
        }
        TopBarHelper.setup(this, findViewById<RelativeLayout>(R.id.ly_top_title))

        loadPhotos(this)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        ClickBinder.bind(findViewById<TextView>(R.id.tv_next_step), object : ClickBinder.ClickBinder {
            override fun onClick() {
                if (selectedCount > 0) {
                    if (!processing) {
                        processSelectedPhotos()
                    }
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })
        show(findViewById<FrameLayout>(R.id.fl_container))
    }

    fun loadPhotos(context: Context) {
        photos.clear()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver = context.contentResolver
        // A null projection returns every column; only DATA is read below.
        val imageCursor: Cursor? = resolver.query(
            imageUri, null, null, null,
            null
        )
        // An empty cursor returns early only on SDK versions below 14; a failed version parse is
        // ignored. A null cursor (no media provider) lists nothing.
        if (imageCursor == null || imageCursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    imageCursor?.close()
                    return
                }
            } catch (e: Exception) {

            }
        }
        while (imageCursor != null && imageCursor.moveToNext()) {
            val path: String = imageCursor.getString(
                imageCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA
                )
            )
            // With no dot in the path, index is -1 and substring(0) yields the whole path, so such
            // a file fails the extension test unless the whole path is one of the four names.
            val index: Int = path.lastIndexOf(".");
            val suffix = path.substring(index + 1, path.length)
            val suffixLower = suffix.lowercase()
            // The check ignores case, so "/x/IMG_1.JPG" gives "jpg" and is listed.
            if (suffixLower.equals("jpg") || suffixLower.equals("png") || suffixLower.equals("jpeg")
                || suffixLower.equals("bmp")
            ) {
                val file = File(path)
                // Stale MediaStore rows whose file is gone are skipped here, so every listed path
                // existed when the list was built.
                if (file.exists()) {
                    val photoItem = PhotoChildItem()
                    photoItem.setPath(path)
                    photos.add(photoItem)
                }
            }
        }
        try {
            imageCursor?.close()
        } catch (e: Exception) {

        }
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = adapter
        // The adapter gets the same photos list, so indices from its click callback address photos
        // directly.
        adapter.setNewData(photos)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.cb_select -> {
                // these content types take a single image only
                if (contentType == 3 || contentType == 4 || contentType == 5 || contentType == 7 || contentType == 8) {
                    this.adapter.single(position)
                    selectedCount = 1
                } else {
                    // At the limit only a tap on an already chosen row goes through, which
                    // unselects it; with maxCount 2 and two chosen, a third row shows the toast.
                    if (selectedCount == maxCount && !photos[position].isChoose() && contentType != 4) {
                        ToastUtils.show("最多支持选择${maxCount}张")
                    } else {
                        this.adapter.toggle(position)
                        // The count is adjusted from the row's state after toggling, so a tap that
                        // selects adds one and a tap that deselects subtracts one.
                        if (photos[position].isChoose()) {
                            selectedCount++
                        } else {
                            selectedCount--
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_selector_number).text = "已选择${selectedCount}张"
                // The button's background follows whether anything is chosen.
                if (selectedCount > 0) findViewById<TextView>(R.id.tv_next_step).setBackgroundResource(2131165380)
                else findViewById<TextView>(R.id.tv_next_step).setBackgroundResource(2131165378)
            }
        }
    }

    private fun processSelectedPhotos() {
        // The flag is raised before launch so the guard in the click handler already holds while
        // the copy is queued.
        processing = true
        launch {
            copySelectedPhotos()
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos() {
        // Starting from a fresh list keeps paths from an earlier attempt out of this result.
        resultPaths = mutableListOf()
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.show(supportFragmentManager)
        postProgress(0)
        var processedCount = 0
        for (i in photos.indices) {
            if (photos[i].isChoose()) {
                if (!photos[i].getPath().isNullOrEmpty()) {
                    if (File(photos[i].getPath()).exists()) {
                        // Each copy is named from the current time in milliseconds with a jpg
                        // extension, whatever the source format.
                        val fileName: String = System.currentTimeMillis().toString() + ".jpg"
                        var info: File = FileUtil.create(this, fileName)
                        copy(photos[i].getPath(), info.absolutePath)
                        resultPaths.add(info.absolutePath)
                        processedCount++
                        postProgress(processedCount)
                        // Once copies match selectedCount the dialog is closed and the result is
                        // sent from inside the loop.
                        if (resultPaths.size == selectedCount) {
                            loadingDialog?.dismiss()
                            finishWithResult()
                        }
                    }
                }
            }
        }
        // A chosen photo gone from disk is not copied: the copies made are sent, or with none the
        // next button works again.
        if (resultPaths.size < selectedCount) {
            loadingDialog?.dismiss()
            if (resultPaths.isEmpty()) processing = false else finishWithResult()
        }
    }

    private fun postProgress(progress: Int) {
        runOnUiThread {
            // Progress reaches the dialog only while it is showing, and it always runs on the UI
            // thread because the copy runs inside launch.
            if (loadingDialog != null && loadingDialog!!.dialog != null && loadingDialog!!.dialog!!.isShowing) {
                loadingDialog!!.updateProgress(progress, selectedCount)
            }
        }
    }

    private fun finishWithResult() {
        // Content type 11 and any value outside this table get an empty label.
        val contentStr = when (contentType) {
            0 -> "文档扫描"
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            12 -> "添加水印"
            else -> ""
        }
        val currentTime = System.currentTimeMillis()
        // The paths are copied into a new ArrayList, so later changes to resultPaths do not reach
        // the returned Photo; a missing card type becomes an empty string.
        val photo = Photo(
            ArrayList(resultPaths), contentStr, contentStr + DateUtils.format(currentTime), cardType
                ?: "", 0, currentTime
        )
        val intent = Intent()
        intent.putExtra("photos", photo)
        // The caller receives the Photo under the "photos" key with result code 701.
        setResult(701, intent)
        finish()
    }
}
