/*
 * The pick button launches the system multi-content picker for images. The chosen URIs go to
 * writePdf, which copies each into a cache file, passes it to PdfUtil.write with one output path,
 * and then shows and toasts the PDF's path. Returning with no images does nothing.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.common.util.ToastUtils
import app.common.util.TopBarHelper
import app.document.pdf.writer.PdfUtil
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R
import java.io.File

/** Format conversion: the picked images become the pages of one PDF. */
class GszhActivity : BaseActivity() {
    /**
     * Registered as a field initialiser, before the activity starts, as the Activity Result API
     * requires.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { writePdf(it) }

    override fun getLayoutId() = R.layout.activity_gszh

    override fun initView() {
        TopBarHelper.setup(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "格式转换"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_pick).setOnClickListener { picker.launch("image/*") }
    }

    private fun writePdf(images: List<Uri>) {
        if (images.isEmpty()) return
        // One file name per conversion, from the current time, in the app's external "pdf"
        // directory.
        val pdf = File(getExternalFilesDir("pdf"), "${System.currentTimeMillis()}.pdf")
        images.forEachIndexed { i, uri ->
            val image = File(cacheDir, "gszh$i")
            // Each image is copied into cacheDir as gszh0, gszh1 and so on; the names repeat
            // across conversions and outputStream truncates, so each run overwrites the earlier
            // copies.
            contentResolver.openInputStream(uri)!!.use { input -> image.outputStream().use { input.copyTo(it) } }
            // All pages go to the same pdf path, in the order they were picked.
            PdfUtil.write(image.path, pdf.path)
        }
        findViewById<TextView>(R.id.tv_path).text = pdf.absolutePath
        ToastUtils.show("已保存到 " + pdf.absolutePath)
    }
}
