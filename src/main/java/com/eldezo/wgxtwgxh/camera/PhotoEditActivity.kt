/*
 * Shows a captured Photo's pages in a ViewPager2 and lets the user retake, rotate, filter, crop or
 * watermark them, then hands the pages back to the caller. Every edit assigns a new Photo to
 * `photo`, built from the old one's type, folder path and add time plus the current cardType, and
 * then refreshes the pager through updateViewPagerData. Retake and crop open other screens with
 * request codes 600 and REQUEST_CODE_CROP, and onActivityResult writes their paths back into
 * `photo`. Watermarking copies the pages into pendingPhoto and starts PhotoUploadAction on a
 * background thread, which queues an UploadTask whose PhotoUploadHandler sets the activity result.
 * A keyboard watcher restarted on each resume hides the button group while the input method is up.
 */
package com.eldezo.wgxtwgxh.camera

import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import app.data.api.AppRepository
import com.baidu.ocr.ui.crop.CropView
import com.bumptech.glide.Glide
import com.app.ui.base.BaseActivity
import com.cyrotor.ui.BaseDialog
import com.cyrotor.ui.LoadingDialog
import com.cyrotor.ui.WordsEditDialog
import com.obmeren.edit.camera.CropAndSaveAction
import com.obmeren.edit.camera.StartCropAction
import com.obmeren.edit.camera.PhotoResultAction
import com.textscan.bean.WordsResultBean
import com.photoscan.bean.Photo
import com.zs.scan.turing.R
import common.image.util.BitmapUtils
import scankit.widget.dialog.ConfirmDialog
import common.ui.dialog.WatermarkDialog
import app.navigation.core.ActivityNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import toolkit.file.storage.FileUtil

/**
 * [照片编辑界面]
 */
@Route(path = RoutePath.PhotoEditActivityUrl)
class PhotoEditActivity : BaseActivity() {

    /**
     * The pages being edited. initView overwrites the injected value from the intent, and each
     * edit replaces the object rather than changing it.
     */
    @JvmField
    @Autowired(name = CaCamera.PhotoKey)
    var photo: Photo? = null

    /**
     * A value of 1, together with a cardType that contains one of the three two-page card names,
     * selects the two-image handling used in updateViewPagerData, the watermark callback, crop and
     * upload.
     */
    @JvmField
    @Autowired
    var contentType: Int = 0

    /**
     * Matched by substring, not equality, and copied into every Photo rebuilt here.
     */
    @JvmField
    @Autowired
    var cardType: String = ""

    /**
     * Lazy, so findViewById runs on first use rather than at construction, when the activity has
     * no window content yet.
     */
    private val viewPager: ViewPager2 by lazy { findViewById(R.id.imgs_viewpager) }
    private val rootConstraintLayout: ConstraintLayout by lazy { findViewById(R.id.rootConstraintLayout) }
    /**
     * Each of these dialogs is created on first use and then reused for later clicks.
     */
    private var watermarkDialog: WatermarkDialog? = null
    private var retakeDialog: ConfirmDialog? = null
    private var filterDialog: FilterDialog? = null
    private var rotateImageDialog: RotateDialog? = null
    /**
     * Shown when a watermark upload starts. The resultPhoto setter dismisses it once new pages
     * arrive.
     */
    var loadingDialog: BaseDialog? = null
    private var pendingDialog: Dialog? = null
    /**
     * The single adapter instance behind the pager. It is reassigned to the pager after some
     * updates, but it is never replaced.
     */
    private val adapter = LogoAdapter()
    /**
     * The page a retake or crop applies to. Retake reads it to choose the path to replace, and the
     * upload handler sends it back with the result.
     */
    private var selectedIndex = 0
    /**
     * Set in initView. It supplies filterCacheManager to the filter dialog and upLoadImager to the
     * upload handler.
     */
    var app: AppApplication? = null

    // 保存原始照片列表
    private var originalPhotos: Photo? = null

    // 存储待上传的照片
    private var pendingPhoto: Photo? = null

    /**
     * The layout holding the pager, the two image views, the crop overlay and the button group.
     */
    override fun getLayoutId() = R.layout.activity_photo_edit_layout

    /**
     * Reads the extras, wires the buttons and fills the pager once. originalPhotos must be taken
     * before any edit replaces photo.
     */
    override fun initView() {
        super.initView()

        // ARouter's runtime does not run here, so the extras are read by hand.
        photo = intent.getParcelableExtra(CaCamera.PhotoKey)
        // Missing extras fall back to 0 and an empty string. An empty cardType never matches the
        // two-page names.
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType") ?: ""
        // Chooses the result code in openResult: 1009 when this is true, otherwise 999.
        isReplace = intent.getBooleanExtra("isEdit", false)
        findViewById<View>(R.id.btn_complete).clickShakeLess(PhotoResultAction(this))
        // Returning true consumes the long press, so the click handler set on this button in
        // initClick does not also fire.
        findViewById<View>(R.id.btn_crop).setOnLongClickListener { StartCropAction(this)(); true }
        findViewById<View>(R.id.btn_crop_save).clickShakeLess(CropAndSaveAction(this))

        // The cast throws ClassCastException if the application object is not an AppApplication.
        app = application as AppApplication

        Log.d("PhotoEditActivity", "$photo")

        // 保存原始照片
        originalPhotos = photo

        // 初始化ViewPager
        viewPager.adapter = adapter
        // This first fill uses the unedited photo.
        updateViewPagerData(contentType)

        // 重拍按钮
        findViewById<View>(R.id.btn_retake).clickShakeLess {
            // Built once. The listener is reset on every click, so it always captures the current
            // state.
            if (retakeDialog == null) {
                retakeDialog = ConfirmDialog(this, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
            }
            retakeDialog!!.setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    // 获取当前选择的索引
                    if (photo != null) {
                        // Saved before leaving, because onActivityResult for code 600 replaces the
                        // path at this index.
                        selectedIndex = viewPager.currentItem
                    }
                    // 跳转到拍照页面
                    val cameraIntent =
                        Intent(this@PhotoEditActivity, ComicCameraActivity::class.java)
                    // The camera screen is expected to answer with result code 600 and an
                    // "imagePaths" list. Both are checked in onActivityResult.
                    cameraIntent.putExtra("contentType", contentType)
                        .putExtra("isagin", 1) // 重拍标志
                        .putExtra("isSelectorqNumber", 1)
                        .putExtra("cardType", cardType) // 证件类型
                    startActivityForResult(cameraIntent, 600)
                }

            })
            // Title and message are set again after show, on the shown instance.
            retakeDialog!!.show()
            retakeDialog!!.setTitle("重拍替换")
            retakeDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
        }

        // 旋转按钮
        findViewById<View>(R.id.btn_rotate).clickShakeLess {
            // Rotation needs a photo, because showRotateImageDialog dereferences photo.paths.
            if (photo != null) showRotateImageDialog() else toastError("photo为空")
        }

        // 返回按钮 - 处理旋转后的保存
        findViewById<View>(R.id.btn_back).clickShakeLess {
            // A result is set only when the paths differ from those at start, for example after a
            // rotate, crop or filter. Otherwise the activity just closes. The `!!` on paths throws
            // if either Photo has no path list.
            if (photo != null && originalPhotos != null) {
                // 检查photo和原始照片是否不同（有旋转操作）
                if (!isSameList(photo!!.paths!!, originalPhotos!!.paths!!)) {
                    // Uses result code 600 rather than RESULT_OK, and resets the page index to 0
                    // in the copy it returns.
                    setResult(
                        600, Intent().putExtra(
                            CaCamera.PhotoKey, Photo(
                                photo!!.paths,
                                photo!!.type,
                                photo!!.folderPath,
                                photo!!.cardType,
                                0,
                                photo!!.addTime
                            )
                        )
                    )
                }
            }
            // Runs on every back press, whether or not a result was set.
            finish()
        }

        // 色彩按钮
        findViewById<View>(R.id.btn_filter).clickShakeLess {
            // Filtering needs a photo, because response rebuilds it from photo.paths.
            if (photo != null) {
                // 如果 FilterDialog 还没有被初始化，则创建一个新的实例
                if (filterDialog == null) {
                    // Created once. The `!!` throws if the application or its filterCacheManager
                    // is null.
                    filterDialog = FilterDialog(app?.filterCacheManager!!, this).apply {
                        setOnFilterAppliedListener(object : FilterDialog.OnFilterAppliedListener {
                            override fun onFilterApplied(
                                colorFilterParams: ColorFilterParams, selectedIndex: Int
                            ) {
                                // Passes brightness, contrast, saturation, sharpness and the
                                // chosen preset index to response, which writes filtered copies of
                                // every page.
                                response(
                                    ColorParamsBean(
                                        colorFilterParams.brightness,
                                        colorFilterParams.contrast,
                                        colorFilterParams.saturation,
                                        colorFilterParams.sharpness,
                                        selectedIndex
                                    )
                                )
                            }
                        })
                    }
                }
                // 显示 FilterDialog
                filterDialog?.show()
                // 设置文件路径并弹出对话框
                filterDialog?.setFilePathAndShow(photo?.paths ?: ArrayList())
            } else {
                toastError("photo为空")
            }
        }

        // Raises the back button in the root layout's z-order, so the pager and other views cannot
        // cover it.
        rootConstraintLayout.bringChildToFront(findViewById(R.id.btn_back))

        // 回头看旋转时的那几张照片如果在编辑照片要一起上传
        AppRepository.observeSavedImages {
            // Appends each saved image's path to the pending watermark pages. Nothing is added
            // when no watermark upload is pending.
            pendingPhoto?.paths?.add(it.path)
        }
    }

    /**
     * The keyboard watcher is restarted on each resume, because showInputMethod ties it to a new
     * coroutine.
     */
    override fun onResume() {
        super.onResume()
        showInputMethod()
    }

    /**
     * A null value means no reading has been taken yet, so the first emission only records the
     * state and animates nothing.
     */
    private var isInputMethodShowing: Boolean? = null // 用来记录输入法之前状态
    private var inputMethodJob: Job? = null
    private fun showInputMethod() {
        // This runs on every onResume and each call starts a new flow. The previous resume's flow
        // is cancelled first, so its awaitClose removes its listener and one listener is live.
        inputMethodJob?.cancel()
        // Launched in lifecycleScope, so the collection ends when the activity is destroyed even
        // without another resume.
        inputMethodJob = lifecycleScope.launch {
            callbackFlow<Boolean> {
                // A running maximum across layout passes. It starts at 0, so the first frame seen
                // becomes the baseline.
                var rootViewVisibleHeight = 0

                // 自定义的观察者，负责反馈某个窗口的大小变化
                val onGlobalLayoutListener = object : OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // 获取当前根视图在屏幕上显示的大小
                        val r = Rect()
                        this@PhotoEditActivity.window.decorView.getWindowVisibleDisplayFrame(r)
                        val visibleHeight = r.height()
                        // The tallest frame seen is the one with no keyboard.
                        rootViewVisibleHeight = maxOf(rootViewVisibleHeight, visibleHeight)
                        // 计算高度差
                        val heightDiff = rootViewVisibleHeight - visibleHeight
                        // 按屏幕密度换算阈值
                        val dm = resources.displayMetrics
                        // The flag is true when the visible frame has shrunk by more than 42 times
                        // the screen density. On a density of 3.0 that threshold is 126 pixels,
                        // measured against the tallest frame seen.
                        val flag = heightDiff > 42 * dm.density
                        // trySend does not suspend inside the layout callback. conflate keeps only
                        // the newest flag if the collector falls behind.
                        trySend(flag)
                    }
                }
                window.decorView.viewTreeObserver.addOnGlobalLayoutListener(
                    onGlobalLayoutListener
                )
                // awaitClose removes the listener when the collecting coroutine is cancelled (by the
                // next onResume, or at destroy).
                awaitClose {
                    window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(
                        onGlobalLayoutListener
                    )
                }
            }.conflate()
                .collect {
                    // Example: the flags false, false, true record false, skip the unchanged
                    // second value, then hide the group on the third.
                    if (isInputMethodShowing != null) {
                        // 输入法上次显示状态和当前状态不一致时，说明已经发生变化
                        val isStateChanged = isInputMethodShowing != it
                        if (isStateChanged) {
                            // A fade-out over 400 ms, used when the keyboard opens.
                            val menu = AlphaAnimation(1f, 0f).apply {
                                duration = 400
                            }
                            // A fade-in over 400 ms, used when the keyboard closes.
                            val expand = AlphaAnimation(0f, 1f).apply {
                                duration = 400
                            }
                            // The view's visibility is set right after its animation starts. GONE
                            // removes the group from layout, so the pager can use the space.
                            findViewById<View>(R.id.btn_group).apply {
                                if (it) {
                                    startAnimation(menu)
                                    visibility = View.GONE
                                } else {
                                    startAnimation(expand)
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    // Always recorded, so the next emission is compared with the latest value and
                    // not with the one that last caused an animation.
                    isInputMethodShowing = it
                }
        }
    }

    // 更新ViewPager数据
    private fun updateViewPagerData(contentType: Int?) {
        // 根据 contentType 设置图片显示
        if (photo != null) {
            // The two-page case copies the paths into savedPhoto at index 0. It loads the first
            // path into iv_one and each later path into iv_two, so with three paths the third
            // image ends up in iv_two.
            if (contentType == 1 && (cardType.contains("身份证") || cardType.contains("户口本(双拼)") || cardType.contains(
                    "卡证(双拼)"
                ))
            ) {
                // 如果是两张图 显示两张图
                val processedFilePaths = ArrayList<String>()
                processedFilePaths.addAll(photo!!.paths!!)
                val type = photo!!.type
                val folderPath = photo!!.folderPath
                val name = if (cardType == null) "" else cardType
                val addTime = photo!!.addTime
                val photo1 = Photo(processedFilePaths, type, folderPath, name, 0, addTime)
                savedPhoto = photo1
                for (i in savedPhoto!!.paths!!.indices) {
                    if (i == 0) {
                        Glide.with(this)
                            .load(savedPhoto!!.paths!![i])
                            .into(findViewById<ImageView>(R.id.iv_one))
                    } else {
                        Glide.with(this)
                            .load(savedPhoto!!.paths!![i])
                            .into(findViewById<ImageView>(R.id.iv_two))
                    }
                }
                // The contentType parameter shadows the field. Every caller here passes the field
                // itself.
                adapter.setNewInstance(savedPhoto!!.paths)
            } else {
                adapter.setNewInstance(photo!!.paths)
            }
        }

        // This runs after either branch, so the adapter always ends up showing photo.paths. From
        // the branch above, only savedPhoto and the two image views keep their changes.
        if (photo != null) {
            adapter.setNewInstance(photo!!.paths)
        }
    }

    /**
     * The two-page copy made by updateViewPagerData and by the empty-watermark path.
     */
    var savedPhoto: Photo? = null
    /**
     * Read-only access to the adapter and contentType for code outside this class.
     */
    val imageAdapter get() = adapter
    val scanType get() = contentType
    /**
     * Set from the "isEdit" extra in initView.
     */
    var isReplace = false
    /**
     * The per-page recognition results shown by openResult.
     */
    var wordsResults: ArrayList<WordsResultBean>? = null
    var recognizeIndex = 0

    /** The watermarked pages; dropped with the watermark. */
    var resultPhoto: Photo? = null
        get() = field.takeIf { pendingPhoto != null }
        set(value) {
            // Assignment may come from any thread. runOnUiThread moves the dismiss and the adapter
            // update onto the main thread. A null value clears the pager list.
            field = value
            runOnUiThread {
                loadingDialog?.dismiss()
                adapter.setNewInstance(value?.paths)
            }
        }

    /** Crop over the current page (StartCropAction opens it, CropAndSaveAction saves and closes it). */
    var isCropMode = false
        set(value) {
            field = value
            // Shows or hides the crop overlay to match the flag.
            findViewById<View>(R.id.ly_crop).visibility = if (value) View.VISIBLE else View.GONE
            // Entering crop mode loads the current page into the CropView. It throws if photo or
            // its paths are null, or if the current item is beyond the list.
            if (value) findViewById<CropView>(R.id.crop_view).setFilePath(photo!!.paths!![viewPager.currentItem])
        }

    /** Shows the recognised text of each page; complete hands the pages on like the complete button. */
    fun openResult(type: Int) {
        // The dialog edits wordsResults. Its result code decides whether to close it or to hand
        // the pages on.
        val dialog = WordsEditDialog(this, wordsResults)
        dialog.resultListener = object : WordsEditDialog.ResultListener {
            override fun onResult(code: Int) {
                // Code 0 only closes the dialog. Any code other than 1 leaves the activity open.
                if (code == 0) dialog.dismiss()
                if (code != 1) return
                // Returns the watermarked pages when a watermark is pending, otherwise the current
                // photo, then closes the screen.
                setResult(if (isReplace) 1009 else 999, Intent().putExtra(CaCamera.PhotoKey, resultPhoto ?: photo))
                finish()
            }
        }
        dialog.show(supportFragmentManager)
    }

    /** Applies the colour filter to every page, as new files. */
    private fun response(params: ColorParamsBean) {
        // For each page, this filters the image, saves it as a new file named
        // "<millis>_f<index>.jpg" and records the preset index for the new path. The source files
        // are left untouched.
        val paths = ArrayList(photo!!.paths!!.mapIndexed { i, path ->
            val file = FileUtil.create(this, "${System.currentTimeMillis()}_f$i.jpg")
            BitmapUtils.saveBitmap(BitmapUtils.filter(path, params.brightness, params.contrast, params.saturation), file)
            app?.filterCacheManager?.put(file.path, params.selectedIndex)
            file.path
        })
        // The new Photo points at the filtered files and remembers the page currently shown.
        photo = Photo(paths, photo!!.type, photo!!.folderPath, cardType, viewPager.currentItem, photo!!.addTime)
        updateViewPagerData(contentType)
    }

    /**
     * Wires the watermark and crop buttons. The complete, crop long-press and crop-save handlers
     * are set in initView.
     */
    override fun initClick() {
        super.initClick()

        // 水印功能
        findViewById<View>(R.id.btn_watermark).clickShakeLess {
            // Created once with its title and hint, then reused.
            if (watermarkDialog == null) {
                watermarkDialog = WatermarkDialog(this, "添加水印", "请输入30字以下水印内容")
            }
            watermarkDialog!!.setListener(object : WatermarkDialog.OnContentListener {
                override fun onContentReady(content: String) {
                    // The content callback is moved onto the UI thread, because it changes views
                    // and the adapter.
                    ActivityNavigator.runOnUi(this@PhotoEditActivity) {
                        // Empty content cancels the watermark. Clearing pendingPhoto also makes
                        // resultPhoto read null, and the pager goes back to photo's pages.
                        if (content.isEmpty()) {
                            // 没有水印内容：清空待上传的照片，重新显示原图
                            pendingPhoto = null

                            // Repeats the two-page display from updateViewPagerData, filling
                            // iv_one and iv_two and the adapter from a copy of photo.
                            if (contentType == 1 && (cardType.contains("身份证") || cardType.contains(
                                    "户口本(双拼)"
                                ) || cardType.contains("卡证(双拼)"))
                            ) {
                                // 如果是两张图 显示两张图
                                val processedFilePaths = ArrayList<String>()
                                processedFilePaths.addAll(photo!!.paths!!)
                                val type = photo!!.type
                                val folderPath = photo!!.folderPath
                                val name = if (cardType == null) "" else cardType
                                val addTime = photo!!.addTime
                                val photo1 =
                                    Photo(processedFilePaths, type, folderPath, name, 0, addTime)
                                savedPhoto = photo1
                                for (i in savedPhoto!!.paths!!.indices) {
                                    if (i == 0) {
                                        Glide.with(this@PhotoEditActivity)
                                            .load(savedPhoto!!.paths!![i])
                                            .into(findViewById<ImageView>(R.id.iv_one))
                                    } else {
                                        Glide.with(this@PhotoEditActivity)
                                            .load(savedPhoto!!.paths!![i])
                                            .into(findViewById<ImageView>(R.id.iv_two))
                                    }
                                }
                                adapter.setNewInstance(savedPhoto!!.paths)
                            } else {
                                adapter.setNewInstance(photo!!.paths)
                            }
                        } else {
                            // 保存待上传的照片
                            pendingPhoto = Photo(
                                ArrayList<String>().apply { addAll(photo!!.paths!!) },
                                photo!!.type,
                                photo!!.folderPath,
                                if (cardType == null) "" else cardType,
                                0,
                                photo!!.addTime
                            )

                            pendingPhoto?.let {
                                // One shared holder is passed down to PhotoUploadHandler as its
                                // dialog reference. It holds no dialog when it is created.
                                val dialogRef = Ref.ObjectRef<Dialog>()
                                if (loadingDialog == null) {
                                    loadingDialog = LoadingDialog(this@PhotoEditActivity)
                                }
                                // Shown before the thread starts. The resultPhoto setter or the
                                // handler's dismissDialog closes it afterwards.
                                loadingDialog!!.show(supportFragmentManager)
                                pendingDialog = dialogRef.element

                                // 在后台线程上传
                                thread(
                                    block = PhotoUploadAction(
                                        it, this@PhotoEditActivity, content, dialogRef
                                    )
                                )
                            }
                        }
                    }
                }
            })
            // show is called after the listener is attached, so the first confirmation is
            // delivered.
            watermarkDialog!!.show()
        }

        // 裁剪
        findViewById<View>(R.id.btn_crop).clickShakeLess {
            if (photo != null) {
                // 特殊处理2张图片的情况
                if (contentType == 1 && (cardType.contains("身份证") || cardType.contains("户口本(双拼)") || cardType.contains(
                        "卡证(双拼)"
                    ))
                ) {
                    val currentItem = viewPager.currentItem

                    // 保存当前修改到photo对象
                    val imagePaths = ArrayList<String>()
                    imagePaths.addAll(photo!!.paths!!)

                    // 跳转到裁剪界面
                    val intent = Intent(this@PhotoEditActivity, CropActivity::class.java)
                    val cropList = arrayListOf<String>()
                    cropList.addAll(addPrefix(imagePaths))
                    val hashMap = HashMap<String?, Parcelable?>()
                    hashMap["photo"] = Photo(
                        cropList,
                        photo!!.type,
                        photo!!.folderPath,
                        if (cardType == null) "" else cardType,
                        currentItem,
                        photo!!.addTime
                    )
                    intent.putExtra("contentType", contentType)
                    // The private overload below converts the map into Bundle extras before
                    // starting the screen.
                    startActivityForResult(intent, REQUEST_CODE_CROP, hashMap)
                } else {
                    val imagePaths = ArrayList<String>()
                    imagePaths.addAll(photo!!.paths!!)
                    val cropList = arrayListOf<String>()
                    cropList.addAll(addPrefix(imagePaths))
                    // 获取当前选中的图片索引
                    val currentItem = viewPager.currentItem
                    // 跳转到裁剪界面
                    val intent = Intent(this, CropActivity::class.java)
                    val bundle: MutableMap<String?, Parcelable?> = HashMap()
                    bundle["photo"] = Photo(
                        cropList,
                        photo!!.type,
                        photo!!.folderPath,
                        if (cardType == null) "" else cardType,
                        currentItem,
                        photo!!.addTime
                    )
                    intent.putExtra("contentType", contentType)
                    startActivityForResult(intent, REQUEST_CODE_CROP, bundle)
                }
            } else {
                toastError("photo为空")
            }
        }
    }

    // 定义裁剪请求码
    companion object {
        /**
         * Matched in onActivityResult. The retake flow uses the literal 600 as both its request
         * code and its expected result code.
         */
        private const val REQUEST_CODE_CROP = 200

    }

    // 加上file://前缀
    private fun addPrefix(paths: List<String>): List<String> {
        // Keeps the order and count of the input, so index i in the result is page i.
        val result = ArrayList<String>()
        for (path in paths) {
            // 只有不是完整网络路径才加前缀
            if (path.startsWith("http")) {
                result.add(path)
            } else {
                result.add("file://$path")
            }
        }
        return result
    }

    // 去掉file://或://
    fun removePrefix(paths: List<String>): List<String> {
        val result = ArrayList<String>()
        for (path in paths) {
            // 网络路径保持不变
            if (path.startsWith("http")) {
                result.add(path)
            } else {
                result.add(path.substringAfter("://"))
            }
        }
        return result
    }

    /**
     * Only defers to the base class. The keyboard watcher's coroutine is ended by lifecycleScope.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showRotateImageDialog() {
        // Created once. setData is called again on each open, so the dialog always receives the
        // current paths.
        if (rotateImageDialog == null) {
            rotateImageDialog = RotateDialog(this)
        }
        // The 0 is passed to the dialog as given. The callback receives the rotated path list and
        // replaces photo with it at the current page.
        rotateImageDialog?.setData(
            photo!!.paths, 0
        ) { rotatedImages ->
            // 保存当前修改到photo对象
            photo = Photo(
                rotatedImages,
                photo!!.type,
                photo!!.folderPath,
                if (cardType == null) "" else cardType,
                viewPager.currentItem,
                photo!!.addTime
            )

            // 清空所有相关数据和引用
            adapter.clearAllData {
                // 更新ViewPager显示
                adapter.updateData(photo!!.paths)

                // 重要：确保ViewPager2正确更新
                viewPager.adapter = adapter
                updateViewPagerData(contentType)
            }
        }
        rotateImageDialog?.show()

    }

    // 启动Activity并传递参数
    private fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        dataMap: Map<String?, Parcelable?>
    ) {
        // 将Map转换为Bundle
        val bundle = Bundle()
        // Each entry becomes one Parcelable extra under its key, so the crop screen reads the
        // Photo under "photo".
        for ((key, value) in dataMap) {
            bundle.putParcelable(key, value)
        }
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    // 接收结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Crop results need RESULT_OK. Retake results need the custom code 600. Any other
        // combination is ignored.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_CROP -> {
                // A cancelled crop changes nothing.
                if (resultCode == RESULT_OK) {
                    // 获取裁剪后的图片路径
                    val croppedImages = data?.getStringArrayListExtra("croppedImages")
                    // Falls back to page 0 when the crop screen sends no index.
                    selectedIndex = data?.getIntExtra("selectedIndex", 0) ?: 0
                    // An empty or missing list counts as a failure and leaves photo unchanged.
                    if (!croppedImages.isNullOrEmpty()) {
                        // 去掉file://前缀再传递
                        val cleanedPaths = removePrefix(croppedImages)

                        // 保存当前所有修改到photo对象
                        photo = Photo(
                            ArrayList<String>(cleanedPaths),
                            photo!!.type,
                            photo!!.folderPath,
                            if (cardType == null) "" else cardType,
                            viewPager.currentItem,
                            photo!!.addTime
                        )
                        adapter.updateData(photo!!.paths)

                        // 重要：确保ViewPager2正确更新
                        viewPager.adapter = adapter

                        updateViewPagerData(contentType)

                        // 通知ViewPager2刷新当前页确保显示更新
                        viewPager.setCurrentItem(selectedIndex, false)
                    } else {
                        toastError("裁切图片失败，请重试")
                        return
                    }
                }
            }

            // The camera answers with result code 600 instead of RESULT_OK.
            600 -> {
                //拍摄界面返回的图片
                if (resultCode == 600) {
                    val imagePaths = data?.getStringArrayListExtra("imagePaths")
                    if (!imagePaths.isNullOrEmpty()) {

                        // 保存当前所有修改到photo对象
                        photo = Photo(
                            ArrayList<String>(photo!!.paths!!).apply { set(selectedIndex, imagePaths[0]) },
                            photo!!.type,
                            photo!!.folderPath,
                            if (cardType == null) "" else cardType,
                            selectedIndex,
                            photo!!.addTime
                        )
                        adapter.updateData(photo!!.paths)

                        // 重要：确保ViewPager2正确更新
                        viewPager.adapter = adapter

                        updateViewPagerData(contentType)

                        // 通知ViewPager2刷新当前页确保显示更新
                        viewPager.setCurrentItem(selectedIndex, false)

                        // Shown only after a non-empty result. An empty return changes nothing and
                        // shows no message.
                        toastSuccess("重拍成功")
                    }
                }
            }
        }
    }


    /**
     * 上传任务，在后台线程中执行
     */
    class PhotoUploadAction(
        private val photo: Photo,
        private val activity: PhotoEditActivity,
        private val watermarkContent: String = "",
        private val pendingDialog: Ref.ObjectRef<Dialog>? = null
    ) : () -> Unit {


        /**
         * Runs on the thread started by the watermark callback. It chooses which Photo to upload
         * and hands the work to AppRepository.execute.
         */
        override fun invoke() {
            activity.toastError("图片处理中...")

            // 步骤2：准备上传的照片路径
            val imagePaths = ArrayList<String>(photo.paths!!)
            activity.removePrefix(imagePaths)

            // 步骤3：根据contentType确定处理逻辑
            when {
                // 特殊处理2张图片的情况
                activity.contentType == 1 && (activity.cardType.contains("身份证") || activity.cardType.contains(
                    "户口本(双拼)"
                ) || activity.cardType.contains("卡证(双拼)")) -> {
                    // For two-page cards, the pages are rebuilt at index 0 with the current
                    // cardType and stored as the activity's photo. The handler later reads that
                    // photo's type and add time.
                    val documentPhoto = Photo(
                        imagePaths,
                        photo.type,
                        photo.folderPath,
                        if (activity.cardType == null) "" else activity.cardType,
                        0,
                        photo.addTime
                    )
                    activity.photo = documentPhoto
                    // 上传逻辑
                    AppRepository.execute(
                        UploadTask(
                            activity, documentPhoto, PhotoUploadHandler(
                                activity = activity, watermarkContent = watermarkContent, dialog = pendingDialog
                            ), watermarkContent = watermarkContent
                        )
                    )
                }

                else -> {
                    // 单张图片上传
                    AppRepository.execute(
                        UploadTask(
                            activity, photo, PhotoUploadHandler(
                                activity = activity, watermarkContent = watermarkContent, dialog = pendingDialog
                            ), watermarkContent = watermarkContent
                        )
                    )
                }
            }
        }

        // 执行上传
        private class UploadTask(
            private val activity: PhotoEditActivity,
            private val photo: Photo,
            private val handler: PhotoUploadHandler,
            private val watermarkContent: String = ""
        ) : () -> Unit {

            /**
             * The upload callback fires per result. Each call shows the running count, so count 0
             * reads as the first image.
             */
            override fun invoke() {
                // 使用传入的水印内容
                val waterMark = watermarkContent

                // 在IO线程执行上传
                AppRepository.runOnIo {
                    // 调用上传方法
                    AppRepository.uploadPhoto(
                        activity,
                        photo,
                        1,  // UploadType: 压缩上传
                        waterMark,  // 直接使用水印内容
                        photo.type
                    ) { result, status, _, count, _, _, _ ->
                        activity.toastError("第${count + 1}张图上传完成")
                        // Only status 4 counts as success and goes to handleResult. Every other
                        // status goes to handleError.
                        if (status == 4) {
                            // 步骤3：提取URL并通过handler处理
                            val extractedUrls = Util.extractUrls(result)
                            handler.handleResult(result, extractedUrls)
                        } else {
                            handler.handleError(status, result)
                        }
                    }
                }
            }
        }

        /**
         * 上传结果处理器
         */
        private class PhotoUploadHandler(
            private val activity: PhotoEditActivity,
            private val watermarkContent: String,
            private val dialog: Ref.ObjectRef<Dialog>?
        ) {
            /**
             * Drops this activity's entry from upLoadImager unless that entry is -1.
             */
            fun handleResult(result: Any?, extractedUrls: List<String>?) {
                if (activity.app?.upLoadImager?.get(activity) != -1) {
                    activity.app?.upLoadImager?.remove(activity)
                }

                // Success requires at least one extracted URL. A null list throws here rather
                // than being treated as a failure.
                if (extractedUrls?.size!! > 0) {
                    // result must be a list of strings with at least two entries. Index 0 goes
                    // into the new Photo's folder-path slot and index 1 into its cardType slot.
                    activity.toastSuccess("上传成功")
                    val resultUrls = result as ArrayList<String>
                    val watermarkResults = resultUrls[1]

                    // 创建Photo对象
                    val photo = Photo(
                        ArrayList(extractedUrls),
                        activity.photo?.type!!,
                        resultUrls[0],
                        watermarkResults,
                        0,
                        activity.photo!!.addTime
                    )

                    // 更新UI
                    GlobalScope.launch(Dispatchers.Main) {
                        val intent = Intent().apply {
                            putExtra(CaCamera.PhotoKey, photo)
                            putExtra("selectedIndex", activity.selectedIndex)
                        }
                        activity.setResult(RESULT_OK, intent)
                        activity.toastSuccess("上传成功")
                    }

                    // 异步刷新页面
                    AppRepository.refreshPage(activity, photo)
                } else {
                    // A success status that yields no URLs is reported as an upload failure after
                    // the dialog is dismissed.
                    activity.dismissDialog {
                        activity.toastError(Util.uploadFailedMessage)
                    }
                }
            }

            /**
             * Status 0 uses the message from a FileOperationResult, or the result's string form. 1
             * to 3 map to fixed messages, and anything else gives a generic one. Status 4 never
             * arrives here.
             */
            fun handleError(status: Int, result: Any?) {
                activity.dismissDialog {
                    val msg = when (status) {
                        0 -> if (result is FileOperationResult) result.Msg else result?.toString()
                        1 -> "上传中断，请重试"
                        2 -> "压缩失败，请检查图片格式"
                        3 -> "视频时长检测不通过"
                        else -> "未知错误，请重试"
                    }
                    activity.toastError(msg)
                }
            }
        }
    }

    // 判断两个列表是否内容完全一致
    private fun isSameList(list1: List<String>, list2: List<String>): Boolean {
        // The comparison depends on order: ["a","b"] against ["b","a"] is false, so reordering the
        // pages counts as a change for the back button.
        if (list1.size != list2.size) return false
        for (i in list1.indices) {
            if (list1[i] != list2[i]) return false
        }
        return true
    }

}
