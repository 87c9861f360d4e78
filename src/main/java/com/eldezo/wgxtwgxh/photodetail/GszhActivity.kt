package com.eldezo.wgxtwgxh.photodetail

import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.common.util.ToastUtils
import app.common.util.TopBarHelper
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R
import java.io.File

/** Format conversion: the picked images become the pages of one PDF. */
class GszhActivity : BaseActivity() {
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
        val pdf = PdfDocument()
        images.forEachIndexed { i, uri ->
            val bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            val page = pdf.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, i + 1).create())
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            pdf.finishPage(page)
        }
        val file = File(getExternalFilesDir("pdf"), "${System.currentTimeMillis()}.pdf")
        file.outputStream().use { pdf.writeTo(it) }
        pdf.close()
        findViewById<TextView>(R.id.tv_path).text = file.absolutePath
        ToastUtils.show("已保存到 " + file.absolutePath)
    }
}
