/*
 * Shows the images of one scanned document and lets the user add to, rename, delete and export
 * them. The Photo parcel from the intent supplies the title, image paths and nesting level, and
 * the id extra drives a view-model query. When the query returns, onFileLoaded finds the
 * document's entry inside the stored record: either the record itself, or an entry one or two
 * layers deep in its child JSON. Each change edits that entry, re-serializes the child lists
 * upward into the root record, and calls updateFile with a key string; an observer on keyEvent
 * reacts to the key. saveImages, updateName and deleteDocument rely on the lists and indexes that
 * onFileLoaded sets. Button clicks pass this activity to action objects through
 * ActivityNavigator.check, and those objects reach its state through the properties at the end.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import app.document.pdf.writer.PdfUtil
import app.navigation.core.ActivityNavigator
import appkit.db.core.DocumentItem
import app.common.util.ClickBinder
import app.util.common.FileDirUtil
import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import app.common.util.ToastUtils
import com.adapters.photo.PhotoAdapter
import com.adapters.photo.PhotoGridAdapter
import com.cyrotor.ui.LoadingDialog
import com.cyrotor.ui.PhotoShareDialog
import com.photoscan.bean.PhotoChildItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.photoscan.bean.Photo
import com.obmeren.app.photodetail.DeleteAction
import com.obmeren.app.photodetail.PhotoDetailAddLauncher
import com.obmeren.app.photodetail.PhotoDetailBatchToggle
import com.obmeren.app.photodetail.PhotoDetailEditLauncher
import com.obmeren.app.photodetail.PhotoDetailPickAction
import com.app.ui.base.BaseVmActivity
import com.app.viewmodel.IdentityViewModel
import com.zs.scan.turing.R
import kotlinx.android.synthetic.main.activity_photo_detail.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

class PhotoDetailActivity : BaseVmActivity<IdentityViewModel>() {
    override fun createViewModel(): IdentityViewModel = getViewModel<IdentityViewModel>()

    /**
     * Category of the located entry, set in onFileLoaded; isAddVisible compares it with a fixed
     * set of card categories.
     */
    var photoType: String? = null
    var photo: Photo? = null
    /**
     * Nesting level copied from photo.level. saveImages and updateName do nothing for any value
     * other than 0, 1 or 2.
     */
    private var mode = 0
    /**
     * Type of the located entry. isAddVisible handles only 0 and 1 and hides the add button for
     * any other value.
     */
    private var dataType = 0
    private var loadingDialog: LoadingDialog? = null
    /**
     * Export type remembered by checkPermissionAndExport, so that returning from request 1001 can
     * resume the export; 0 means nothing is pending.
     */
    private var pendingAction = 0
    private var clickPosition = 0
    /**
     * The root record as loaded. It is the only object passed to updateFile or deleteFile, so
     * nested edits reach storage only through its child JSON.
     */
    private var photoInfo = DocumentItem()
    /**
     * Second-level entries parsed from the root's child JSON. They are edited in place and
     * serialized back into photoInfo on every save.
     */
    private var childDatas = mutableListOf<DocumentItem>()
    /**
     * Third-level entries parsed from the child JSON of childDatas[childIndex], used only in mode
     * 2.
     */
    private var childTwoDatas = mutableListOf<DocumentItem>()
    private var photoChildItems = mutableListOf<PhotoChildItem>()
    private val photoGridAdapter by lazy { PhotoGridAdapter(this) }
    val photoAdapter by lazy { PhotoAdapter(this) }
    /**
     * When no entry matches, onFileLoaded leaves this at childDatas.size, and the size checks
     * elsewhere treat that as "not found".
     */
    private var childIndex = 0//二级index
    private var childTwoIndex = 0//三级index
    var shareDialog: PhotoShareDialog? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_photo_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst2", true)
        TopBarHelper.setup(this, rl_top)
        iv_back.setImageResource(R.mipmap.ic_back)
        iv_back.setOnClickListener { finish() }
        tv_right.text = "批量"
        ry_photo.adapter = photoAdapter
        // initData queries by photoId, which is set here from the "id" extra and defaults to 0.
        // The adapter is filled from the parcel straight away, without waiting for the query.
        intent?.apply {
            photo = getParcelableExtra("photos")
            photoId = getIntExtra("id", 0)
            photo?.apply {
                mode = level
                tv_title.text = title
                images?.apply {
                    if (size > 0) {
                        photoAdapter.setNewData(images)
                    }
                }
            }
        }

        tv_right.setOnClickListener {
            ActivityNavigator.check(this, PhotoDetailBatchToggle(this))
        }

        // Restores the normal title bar through initTitleBar.
        tv_left.setOnClickListener {
            initTitleBar()
        }
        ClickBinder.setOnSingleClick(tv_delete, object : ClickBinder.OnSingleClickListener {
            override fun onSingleClick() {
                ActivityNavigator.check(this@PhotoDetailActivity, DeleteAction(this@PhotoDetailActivity))
            }
        })
        ClickBinder.setOnSingleClick(tv_edit, object : ClickBinder.OnSingleClickListener {
            override fun onSingleClick() {
                ActivityNavigator.check(this@PhotoDetailActivity, PhotoDetailEditLauncher(this@PhotoDetailActivity))
            }
        })
        ClickBinder.setOnSingleClick(tv_add, object : ClickBinder.OnSingleClickListener {
            override fun onSingleClick() {
                ActivityNavigator.check(this@PhotoDetailActivity, PhotoDetailAddLauncher(this@PhotoDetailActivity))
            }
        })
        ClickBinder.setOnSingleClick(tv_share, object : ClickBinder.OnSingleClickListener {
            override fun onSingleClick() {
                ActivityNavigator.check(this@PhotoDetailActivity, PhotoDetailPickAction(this@PhotoDetailActivity))
            }
        })
        ActivityNavigator.showAd(this, fl_container_complte)
    }

    var photoId = 0

    override fun initData() {
        // The loading dialog shown here is dismissed by onFileLoaded on both the found and the
        // deleted branch.
        showLoading()
        viewModel.queryFile(photoId)

        viewModel.currentPhoto.observe(this) {
            onFileLoaded(it)
        }

    }

    /**
     * A null result means the record no longer exists, so the screen shows a toast and closes.
     */
    private fun onFileLoaded(bean: DocumentItem?) {
        if (bean != null) {
            photoInfo = bean
            // mode comes from the photo's level and selects the nesting level. 0 means the root
            // record holds the images, 1 means a second-level child does, and 2 means a
            // third-level child does.
            when (mode) {
                0 -> {
                    dataType = bean.type
                    photoType = photoInfo.category
                }

                1 -> {
                    //二级目录分类
                    val listType: Type = object : TypeToken<List<DocumentItem>>() {}.type
                    val gson = Gson()
                    // An empty or missing child JSON gives an empty list. Until an entry matches,
                    // childIndex points past the list, so saves and renames skip it.
                    childDatas = if (!photoInfo.fileDaoBeans.isNullOrEmpty()) {
                        gson.fromJson<MutableList<DocumentItem>>(photoInfo.fileDaoBeans, listType)
                    } else {
                        mutableListOf()
                    }
                    childIndex = childDatas.size
                    if (childDatas.size > 0) {
                        for (i in 0 until childDatas.size) {
                            // Entries are matched by the Photo's id. photo!! assumes the intent
                            // carried the "photos" extra.
                            if (childDatas[i].id == photo!!.id) {
                                childIndex = i
                                dataType = childDatas[i].type
                                photoType = childDatas[i].category
                                break
                            }
                        }
                    }
                }

                // Scans each second-level entry's own child JSON for the id. For example, a match
                // at position 3 in the list of childDatas[1] gives childIndex = 1 and
                // childTwoIndex = 3, and break@outer stops both loops.
                2 -> {
                    //三级目录分类
                    val gson = Gson()
                    val listType: Type = object : TypeToken<List<DocumentItem>>() {}.type
                    childDatas = if (!photoInfo.fileDaoBeans.isNullOrEmpty()) {
                        gson.fromJson<MutableList<DocumentItem>>(photoInfo.fileDaoBeans, listType)
                    } else {
                        mutableListOf()
                    }
                    childIndex = childDatas.size
                    if (childDatas.size > 0) {
                        outer@ for (i in 0 until childDatas.size) {
                            // An entry with empty child JSON does not reset childTwoDatas, so the
                            // list parsed for an earlier entry is scanned again.
                            if (!childDatas[i].fileDaoBeans.isNullOrEmpty()) {
                                childTwoDatas = gson.fromJson<MutableList<DocumentItem>>(
                                    childDatas[i].fileDaoBeans,
                                    listType
                                )
                            }
                            if (childTwoDatas.size > 0) {
                                for (j in 0 until childTwoDatas.size) {
                                    if (childTwoDatas[j].id == photo!!.id) {
                                        childIndex = i
                                        childTwoIndex = j
                                        dataType = childTwoDatas[j].type
                                        photoType = childTwoDatas[j].category
                                        break@outer
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // For example, dataType 0 with 19 images shows the add button, and with 20 images
            // hides it.
            if (isAddVisible()) {
                tv_add.visibility = View.VISIBLE
            } else {
                tv_add.visibility = View.GONE
            }
            loadingDialog?.dismiss()
        } else {
            loadingDialog?.dismiss()
            ToastUtils.show("当前文件已被删除")
            finish()
        }
    }

    override fun initListener() {

    }

    /**
     * Returns the bar and the lists to their default visibility and restores the title from the
     * parcel.
     */
    fun initTitleBar() {
        tv_left.text = ""
        tv_left.visibility = View.GONE
        iv_back.visibility = View.VISIBLE
        tv_title.text = photo!!.title
        tv_right.text = "批量"
        ly_buttom.visibility = View.VISIBLE
        tv_delete.visibility = View.GONE
        ry_photo_choose.visibility = View.GONE
        rly_photo.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The whole result handling sits in a try block. Any exception, such as a missing extra
        // hitting a !!, only closes the loading dialog.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 600 with result 601 appends the returned images to the current list and
            // saves the full list. The add button is hidden when the list reaches exactly 20.
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val _photoInfo = data.getParcelableExtra<Photo>("photos")
                photo!!.images!!.addAll(_photoInfo?.images!!)
                photoAdapter.notifyDataSetChanged()
                photo?.apply {
                    showLoading()
                    val list = arrayListOf<String>()
                    for (i in images!!.indices) {
                        list.add(images!![i])
                    }
                    saveImages(list)
                    if (list.size == 20) {
                        tv_add.visibility = View.GONE
                    }
                }
            }
            when {
                // Request 1008 with result 1009 clears paths, appends the returned images, and
                // replaces the adapter's data before saving.
                requestCode == 1008 && resultCode == 1009 -> {
                    data?.let {
                        val photoInfo = data.getParcelableExtra<Photo>("photos")
                        photo!!.paths = arrayListOf()
                        photo!!.images!!.addAll(photoInfo?.images!!)
                        photoAdapter.setNewData(photo!!.images)
                        photo?.apply {
                            showLoading()
                            val list = arrayListOf<String>()
                            for (i in images!!.indices) {
                                list.add(images!![i])
                            }
                            saveImages(list)
                        }
                    }

                }

                // Only applies above API level R. The export resumes only if all-files access is
                // now granted and an export type was stored earlier.
                requestCode == 1001 && Build.VERSION.SDK_INT > Build.VERSION_CODES.R -> {
                    if (Environment.isExternalStorageManager() && pendingAction != 0) {
                        exportFiles(pendingAction)
                    }
                }
            }
        } catch (e: Exception) {
            loadingDialog?.dismiss()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Stores the given paths as the images JSON of the located entry, then writes the root record.
     * onUpdateImages closes the loading dialog once the images key comes back.
     */
    fun saveImages(iamges: List<String>) {
        when (mode) {
            0 -> {
                val gson = Gson()
                val imageJson = gson.toJson(iamges)
                photoInfo.setImagesJson(imageJson)
                viewModel.updateFile(photoInfo, "complate_update_images")
                viewModel.keyEvent.observe(this) { str ->
                    onUpdateImages(str)
                }
            }

            // In two-level mode the images belong to one entry of childDatas. The root record is
            // saved with the whole child list re-serialized as its child JSON. The index check
            // skips the save (and closes the loading dialog) when the entry was not found.
            1 -> {
                //二级目录分类
                if (childDatas.size > childIndex) {
                    val gson = Gson()
                    val firstHolder = childDatas[childIndex]
                    val secJson = gson.toJson(iamges)
                    firstHolder.setImagesJson(secJson)
                    photoInfo.setChildJson(gson.toJson(childDatas))
                    viewModel.updateFile(photoInfo, "complate_update_images")
                    viewModel.keyEvent.observe(this) { str ->
                        onUpdateImages(str)
                    }
                } else {
                    loadingDialog?.dismiss()
                }
            }

            // Edits run from the inside out. First the third-level entry gets the images, then its
            // parent's child JSON is rebuilt, then the root's. Serializing the root first would
            // store the parent's old child JSON.
            2 -> {
                //三级目录分类
                if (childTwoDatas.size > childTwoIndex) {
                    if (childDatas.size > childIndex) {
                        val gson = Gson()
                        val secHolder = childTwoDatas[childTwoIndex]
                        val thirdJson = gson.toJson(iamges)
                        secHolder.setImagesJson(thirdJson)
                        val firstHolder = childDatas[childIndex]
                        firstHolder.setChildJson(
                            gson.toJson(childTwoDatas)
                        )//二级目录保存三级的json
                        photoInfo.setChildJson(gson.toJson(childDatas))
                        viewModel.updateFile(photoInfo, "complate_update_images")
                        viewModel.keyEvent.observe(this) { str ->
                            onUpdateImages(str)
                        }
                    } else {
                        loadingDialog?.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Sets the "isrefresh" flag and closes the dialog only for the images key; other keys are
     * ignored.
     */
    private fun onUpdateImages(result: String) {
        when (result) {
            "complate_update_images" -> {
                PrefsUtil.put("isrefresh", true)
                loadingDialog?.dismiss()
                photoGridAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * For type 0, any category may add images until there are 20. For type 1, only the listed
     * categories may, with the same limit. Every other type hides the button.
     */
    private fun isAddVisible(): Boolean {
        when (dataType) {
            0 -> {
                return photo!!.images!!.size < 20
            }

            1 -> {
                when (photoType) {
                    "卡证", "护照", "户口本", "银行卡", "驾驶证" -> {
                        if (photo!!.images!!.size >= 20) {
                            return false
                        }
                        return true
                    }

                    else -> {
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * Uses the same locate-and-reserialize path as saveImages. If the entry was not found, it
     * returns silently and registers no observer.
     */
    fun updateName(title: String) {
        when (mode) {
            0 -> {
                photoInfo.name = title
                viewModel.updateFile(photoInfo, "complate_update_name")
            }

            1 -> {
                if (childDatas.size > childIndex) {
                    childDatas[childIndex].name = title
                    photoInfo.setChildJson(Gson().toJson(childDatas))
                    viewModel.updateFile(photoInfo, "complate_update_name")
                } else {
                    return
                }
            }

            2 -> {
                if (childTwoDatas.size > childTwoIndex && childDatas.size > childIndex) {
                    childTwoDatas[childTwoIndex].name = title
                    val secHolder = childDatas[childIndex]
                    secHolder.setChildJson(Gson().toJson(childTwoDatas))
                    photoInfo.setChildJson(Gson().toJson(childDatas))
                    viewModel.updateFile(photoInfo, "complate_update_name")
                } else {
                    return
                }
            }

            else -> return
        }
        // The observer is registered only after a write has been requested. It updates the title
        // on screen when the name key comes back.
        viewModel.keyEvent.observe(this) {
            onUpdateName(it, title)
        }
    }

    private fun onUpdateName(result: String, title: String) {
        when (result) {
            "complate_update_name" -> {
                PrefsUtil.put("isrefresh", true)
                photo!!.title = title
                tv_title.text = title
            }
        }
    }

    /**
     * Creates one dialog on first use and reuses it for every later load.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)
    }

    // Requests the storage permissions, then exports the images
    @SuppressLint("CheckResult")
    fun checkPermissionAndExport(type: Int) {
        // Storing the type before the request lets onActivityResult resume the export after the
        // all-files access screen (request 1001).
        pendingAction = type
        // The callback passed here calls exportFiles with the same type.
        ActivityNavigator.requestPermission(this, ActivityNavigator.getStoragePermissions(), 2) {
            exportFiles(type)
        }
    }

    /**
     * Type 1 builds one PDF and type 2 saves PNG copies to the gallery; any other type does
     * nothing. Both write into a folder named after the app-name string under FileDirUtil's path.
     */
    private fun exportFiles(type: Int) {
        when (type) {
            1 -> {
                val pdfPath =
                    FileDirUtil.getPath().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
                // All images are written in order to one PDF whose name is the current time in
                // milliseconds. With 3 images, the success toast is checked only at i = 2, and
                // only if the file exists by then.
                val pdfFile = File(pdfPath + "/" + System.currentTimeMillis() + ".pdf")
                for (i in photo!!.images!!.indices) {
                    PdfUtil.write(photo!!.images!![i], pdfFile.absolutePath)
                    if (i == photo!!.images!!.size - 1 && pdfFile.exists()) {
                        ToastUtils.show("保存本地成功")
                    }
                }
            }

            // Type 2 copies each image out as a PNG named by the current time and its page. Each copy is
            // registered with MediaStore by name (the store keeps its own file, which gets the copy's
            // bytes; it refuses a given path), and a media scan is broadcast so galleries pick it up.
            2 -> {
                val local = FileDirUtil.getPath().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
                val size = photo!!.images!!.size
                for (j in 0 until size) {
                    // The export folder is created on the first pass if it is missing.
                    val localFile = File(local)
                    if (!File(local).exists()) {
                        localFile.mkdirs()
                    }
                    // The page index j in the name keeps copies made in the same millisecond from
                    // overwriting each other.
                    val file = File(local, "${System.currentTimeMillis()}_$j.png")
                    ActivityNavigator.copy(photo!!.images!![j], file.absolutePath)
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    val uri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )!!
                    contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }

                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://${file.absolutePath}")
                        )
                    )
                }
                ToastUtils.show("保存成功")
            }
        }
    }

    /** Deletes the document at its level: its row, or its entry in the parents' JSON. */
    fun deleteDocument() {
        when (mode) {
            // Mode 0 deletes the whole row. Modes 1 and 2 remove the entry from its list and
            // rewrite the root record through updateFile.
            0 -> viewModel.deleteFile(photoInfo, "complate_delete_file")
            1 -> {
                if (childDatas.size > childIndex) childDatas.removeAt(childIndex)
                photoInfo.setChildJson(Gson().toJson(childDatas))
                viewModel.updateFile(photoInfo, "complate_delete_file")
            }
            2 -> {
                if (childDatas.size > childIndex) {
                    // In mode 2, the entry is removed from the third-level list, and the parent's
                    // child JSON is rebuilt before the root's.
                    childTwoDatas.removeAt(childTwoIndex)
                    childDatas[childIndex].setChildJson(Gson().toJson(childTwoDatas))
                }
                photoInfo.setChildJson(Gson().toJson(childDatas))
                viewModel.updateFile(photoInfo, "complate_delete_file")
            }
        }
        // Any keyEvent value sets the refresh flag and closes the screen; the key is not checked
        // here.
        viewModel.keyEvent.observe(this) {
            PrefsUtil.put("isrefresh", true)
            finish()
        }
    }

    // The names the actions use for the members above
    val adapter get() = photoGridAdapter
    val items get() = photoChildItems
    val contentType get() = dataType
    val scanMode get() = photoType
    var selectedCount = 0
    var selectedPaths = ArrayList<String>()
}

// The names this screen uses for a document's fields
private val DocumentItem.fileDaoBeans get() = childrenJson
/**
 * These write through to the item's own fields, so serializing childDatas afterwards carries the
 * edits.
 */
private fun DocumentItem.setImagesJson(json: String?) { imagesJson = json }
private fun DocumentItem.setChildJson(json: String?) { childrenJson = json }
