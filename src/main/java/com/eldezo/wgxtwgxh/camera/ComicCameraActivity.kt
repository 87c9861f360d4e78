/*
 * Camera screen for a new scan. initView reads the mode extras, sets the page limit and single or
 * multi shot, then opens the card list or asks for the camera. Each shot's file path goes into
 * pages, with pageCount and the counter view following it. route hands the pages back to the
 * caller, opens the editor, or fetches a token and sends the first page for recognition.
 * Recognition results come back through view-model observers into showResult, which saves a
 * document and opens the result screen once the insert reports back.
 */
package com.eldezo.wgxtwgxh.camera

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.core.ActivityNavigator
import appkit.db.core.DocumentItem
import com.app.ui.base.BaseVmActivity
import com.app.viewmodel.IdentityViewModel
import com.eldezo.wgxtwgxh.photodetail.CardResultActivity
import com.google.gson.Gson
import com.obmeren.app.documents.PhotoResultActivity
import com.photoscan.bean.Photo
import com.zs.scan.turing.R
import common.image.util.BitmapUtils
import common.ocr.core.tool.TokenFetcher
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel
import scankit.widget.dialog.ConfirmDialog
import toolkit.file.storage.FileUtil
import app.common.util.ToastUtils

/**
 * Takes the pages of a new scan (extra "contentType", see [LABELS]) and routes them: back to the
 * editor ("isagin" 1: 600 "imagePaths") or the detail screen ("isagin" 2: 601 "photos"), else to the
 * editor (types 0, 1, 2, 12) or to recognition and its result screen.
 */
class ComicCameraActivity : BaseVmActivity<IdentityViewModel>() {
    /**
     * Null until bindCamera succeeds, and reset to null when binding fails; takePhoto then falls
     * back to a generated page.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Read only when the ImageCapture is built, so a change takes effect the next time the camera
     * is bound.
     */
    var flashState: Int by LightIndicatorBinding(ImageCapture.FLASH_MODE_OFF, this)

    /** Pages taken so far. */
    var pageCount = 0
    val cardTypeAdapter = CardTypeAdapter()
    /**
     * Index into LABELS, so it must lie in 0..12; any other contentType throws when the title is
     * set.
     */
    var scanMode = 0
    /**
     * 0 is a new scan; 1 and 2 return the pages to the caller with result 600 or 601 in route.
     */
    var againMode = 0
    /**
     * Becomes the page limit whenever againMode is not 0.
     */
    var allowedPages = 0
    var cardType = ""
    /**
     * Shot file paths in taken order; pageCount is kept equal to its size.
     */
    private val pages = ArrayList<String>()
    private var pageLimit = 20
    private lateinit var orientationListener: CameraOrientationListener

    override fun getLayoutId() = R.layout.activity_comic_camera

    override fun createViewModel(): IdentityViewModel = koinViewModel()

    override fun initView() {
        scanMode = intent.getIntExtra("contentType", 0)
        againMode = intent.getIntExtra("isagin", 0)
        allowedPages = intent.getIntExtra("isSelectorqNumber", 0)
        // Must follow the two reads above, because updateCardType uses againMode and allowedPages
        // for the limit.
        updateCardType(intent.getStringExtra("cardType") ?: "")
        findViewById<TextView>(R.id.tv_title).text = LABELS[scanMode]
        // Recognition reads one image; a retake replaces one page.
        setupCaptureMode(this, if (scanMode in listOf(0, 1, 2, 12) && pageLimit > 1) 2 else 1)
        orientationListener = CameraOrientationListener(this)
        findViewById<RecyclerView>(R.id.rv_card).adapter = cardTypeAdapter
        // Card mode on a new scan shows the card list first; every other case asks for the camera
        // straight away.
        if (scanMode == 1 && againMode == 0) ResetCardAction(this)() else showCamera()
    }

    override fun initClick() {
        findViewById<View>(R.id.iv_back).clickShakeLess { onBackPressed() }
        findViewById<View>(R.id.iv_cameta_light).clickShakeLess(FlashToggleAction(this))
        findViewById<View>(R.id.iv_cameta_gril).clickShakeLess(GridToggleAction(this))
        findViewById<View>(R.id.iv_album).clickShakeLess(PickerLaunchAction(this))
        findViewById<View>(R.id.iv_take).clickShakeLess { takePhoto() }
        // Done with no pages only warns; otherwise the pages are routed as they are.
        findViewById<View>(R.id.tv_done).clickShakeLess { if (pages.isEmpty()) toastError("请先拍摄") else route() }
        findViewById<View>(R.id.rb_take_one).clickShakeLess(SingleShotAction(this))
        findViewById<View>(R.id.rb_take_more).clickShakeLess { switchCaptureMode(this, 2) }
        findViewById<View>(R.id.tv_card_back).clickShakeLess(BackToCardsAction(this))
        // The tapped position goes to ShowCameraAction.
        cardTypeAdapter.setOnItemClickListener { _, _, position -> ShowCameraAction(this, position)() }
    }

    override fun observeViewModel() {
        // A mutable copy is handed over, so the adapter owns its list.
        viewModel.cardTypes.observe(this) { cardTypeAdapter.setNewInstance(it.toMutableList()) }
        // Every recognition result ends in showResult with its error_msg and a text built for that
        // kind. Null fields print as "null" through the string templates.
        viewModel.redWineResult.observe(this) { showResult(it.error_msg, "${it.result?.wineNameCn}\n${it.result?.description}") }
        viewModel.carQualityResult.observe(this) { showResult(it.error_msg, it.words_result?.entries?.joinToString("\n")) }
        viewModel.locationResult.observe(this) { showResult(it.error_msg, it.result?.landmark) }
        viewModel.carIdentyResult.observe(this) { showResult(it.error_msg, it.result?.joinToString("\n") { c -> "${c.name} ${c.score}" }) }
        viewModel.sealIdentyResult.observe(this) { showResult(it.error_msg, it.result?.joinToString("\n") { s -> "${s.major?.words}" }) }
        viewModel.businessLicenseResult.observe(this) {
            showResult(it.error_msg, it.words_result?.entries?.joinToString("\n") { e -> "${e.key}=${e.value.words}" })
        }
    }

    override fun onResume() {
        super.onResume()
        orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    override fun onBackPressed() {
        // The confirm dialog appears only when pages exist; otherwise back closes the screen at
        // once.
        if (pageCount > 0) ConfirmDialog(this, "温馨提示", "退出将丢弃已拍摄的图片，确定退出吗？").apply {
            setListener(ModeChangeCallback(4, this@ComicCameraActivity, 0))
        }.show() else finish()
    }

    /** The card kind decides the page limit (two-sided cards take 2); pages for an editor or detail screen are capped by "isSelectorqNumber". */
    fun updateCardType(type: String) {
        cardType = type
        // Example: againMode 1 with allowedPages 3 gives 3 whatever the card. A new scan with
        // "身份证" gives 2, and any other kind gives 20.
        pageLimit = when {
            againMode != 0 -> allowedPages
            type == "身份证" || type == "户口本(双拼)" || type == "卡证(双拼)" -> 2
            else -> 20
        }
    }

    /** Asks for the camera, then binds the preview. */
    fun showCamera() = ActivityNavigator.requestPermission(this, arrayOf(Manifest.permission.CAMERA), 2, PermissionResetAction(this))

    fun resetCard() {
        // The camera area is hidden before RetryCardAction runs.
        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
        RetryCardAction(this)()
    }

    fun refreshCards(columns: Int) {
        // Rebuilds the grid with the given column count, then requests the card kinds, which
        // arrive through the cardTypes observer.
        findViewById<RecyclerView>(R.id.rv_card).layoutManager = GridLayoutManager(this, columns)
        viewModel.getCardType()
    }

    private fun bindCamera() {
        try {
            val future = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor because CameraX binding has to happen on the
            // main thread.
            future.addListener({
                try {
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(findViewById<PreviewView>(R.id.preview_view).surfaceProvider)
                    val capture = ImageCapture.Builder().setFlashMode(flashState).build()
                    // Earlier use cases are unbound first, so binding again, for example after a
                    // flash change, starts from a clean state.
                    future.get().unbindAll()
                    future.get().bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                    imageCapture = capture
                } catch (e: Exception) {
                    imageCapture = null
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            imageCapture = null
        }
    }

    private fun takePhoto() {
        // With pageLimit 2 and two pages, a third tap only shows the toast.
        if (pages.size >= pageLimit) return ToastAction(this, "最多支持拍摄${pageLimit}张")()
        // The page index in the name keeps two shots taken within the same millisecond apart.
        val file = FileUtil.create(this, "${System.currentTimeMillis()}_${pages.size}.jpg")
        val capture = imageCapture
        if (capture == null) {
            // No camera (as on the JVM): a plain generated page stands in for the photo.
            val page = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
            // Colors cycle by page index, so the fifth page is red again.
            page.eraseColor(PAGE_COLORS[pages.size % PAGE_COLORS.size])
            BitmapUtils.saveBitmap(page, file)
            onPageTaken(file.path)
        } else capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // The callback runs on the main executor, so onPageTaken can update views.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) = onPageTaken(file.path)
                override fun onError(exception: ImageCaptureException) = toastError(exception.message)
            })
    }

    private fun onPageTaken(path: String) {
        pages.add(path)
        pageCount = pages.size
        findViewById<TextView>(R.id.tv_count).text = "${pages.size}"
        // In single-shot mode each page is routed right away. The check reads isSelected, the flag
        // that setupCaptureMode sets, not isChecked.
        if (findViewById<RadioButton>(R.id.rb_take_one).isSelected) route()
    }

    /**
     * pages is copied, so clearing it later does not change a Photo already sent.
     */
    private fun photo() = Photo(ArrayList(pages), LABELS[scanMode], LABELS[scanMode], cardType, 0, System.currentTimeMillis())

    private fun route() {
        when {
            // Both return branches fall through to finish at the end.
            againMode == 1 -> setResult(600, Intent().putStringArrayListExtra("imagePaths", ArrayList(pages)))
            againMode == 2 -> setResult(601, Intent().putExtra("photos", photo()))
            // return skips finish, so this screen stays open to receive the editor's result for
            // request 800.
            scanMode in listOf(0, 1, 2, 12) -> return startActivityForResult(
                Intent(this, PhotoEditActivity::class.java).putExtra("photos", photo()).putExtra("contentType", scanMode)
                    .putExtra("cardType", cardType), 800
            )
            else -> return TokenFetcher.launch(this, null, scanMode, object : TokenFetcher.Callback {
                override fun onSuccess(s: String?) {
                    // Only the first page is sent, as Base64.
                    val body = hashMapOf("image" to BitmapUtils.toBase64(pages[0]))
                    // Any mode not listed here, 11 included, is sent to businessLicense.
                    when (scanMode) {
                        3 -> viewModel.redWine(s!!, body)
                        7 -> viewModel.carQuality(s!!, body)
                        8 -> viewModel.locationIdenty(s!!, body)
                        9 -> viewModel.carIdenty(s!!, body)
                        10 -> viewModel.sealIdenty(s!!, body)
                        else -> viewModel.businessLicense(s!!, body)
                    }
                }

                // A token failure goes the same way as a recognition error.
                override fun onError(s: String?) = showResult(s, null)
            })
        }
        // Reached only for againMode 1 and 2.
        finish()
    }

    /** Shows the recognition's [error], or saves the [result] as a document of this type and shows it. */
    private fun showResult(error: String?, result: String?) {
        // The error, or failing that the result text, travels in folderPath; the title is the
        // label plus the current milliseconds.
        val photo = photo().apply { folderPath = error ?: result; title = LABELS[scanMode] + System.currentTimeMillis() }
        val open = { startActivity(Intent(this, PhotoResultActivity::class.java).putExtra("photos", photo)) }
        // On an error the result screen opens without saving, and this screen stays open.
        if (error != null) return open()
        viewModel.insertFile(DocumentItem().apply {
            name = photo.title
            path = result
            type = scanMode
            // The page paths are stored as a JSON array.
            imagesJson = Gson().toJson(pages)
            createTime = photo.addTime
            time = photo.addTime
        }, "identy_insert")
        viewModel.keyEvent.observe(this) {
            open()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 701 of request 700 carries a Photo whose paths are added after the shot pages,
        // then everything is routed immediately.
        if (requestCode == 700 && resultCode == 701) {
            pages.addAll(data!!.getParcelableExtra<Photo>("photos")!!.paths!!)
            pageCount = pages.size
            route()
        } else if (requestCode == 800 && resultCode == 999) {
            // The editor's 999 result is passed on with all its extras, plus the scan mode.
            startActivity(Intent(this, CardResultActivity::class.java).putExtras(data!!).putExtra("contentType", scanMode))
            finish()
        }
    }

    companion object {
        /**
         * The position in this array is the contentType value, so these 13 labels cover types
         * 0..12 and must keep this order.
         */
        val LABELS = arrayOf("文档扫描", "电子证件", "文字提取", "红酒识别", "二维码扫描", "格式转换", "拍照翻译",
            "车辆合格证识别", "地标识别", "车型识别", "印章识别", "营业执照识别", "添加水印")
        private val PAGE_COLORS = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)

        /** Drops the pages taken so far. */
        fun discardPages(activity: ComicCameraActivity) {
            activity.pages.clear()
            activity.pageCount = 0
            activity.findViewById<TextView>(R.id.tv_count).text = "0"
        }

        /**
         * Both this and startPreview simply rebind the preview and capture.
         */
        fun setupCameraPreview(activity: ComicCameraActivity, index: Int) = activity.bindCamera()

        /** Selects single (1) or multi shot. */
        fun setupCaptureMode(activity: ComicCameraActivity, index: Int) {
            // The selected state is what onPageTaken reads to decide on immediate routing.
            activity.findViewById<RadioButton>(R.id.rb_take_one).isSelected = index == 1
            activity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = index != 1
        }

        fun setupShutterButton(activity: ComicCameraActivity, index: Int) {
            activity.findViewById<ImageView>(R.id.iv_take).isEnabled = true
        }

        /** Single shot (1), multi shot (2) or back to the cards (3); with pages taken, asks before [ModeChangeCallback] drops them. */
        fun switchCaptureMode(activity: ComicCameraActivity, mode: Int) {
            // Any mode other than 1 selects multi shot, so mode 3 leaves rb_take_more selected.
            setupCaptureMode(activity, mode)
            val callback = ModeChangeCallback(mode, activity, 0)
            // With no pages taken there is no dialog; the callback's onConfirm runs directly.
            if (activity.pageCount == 0) return callback.onConfirm()
            ConfirmDialog(activity, "温馨提示", "切换后将丢弃已拍摄的图片，确定切换吗？").apply { setListener(callback) }.show()
        }

        fun startPreview(activity: ComicCameraActivity) = activity.bindCamera()

        fun showToast(activity: ComicCameraActivity, msg: String) = ToastUtils.show(msg)
    }
}
