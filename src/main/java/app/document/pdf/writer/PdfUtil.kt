package app.document.pdf.writer

import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import java.io.File

/** Writes images into PDF files, one page per image; each call adds a page to the file. */
object PdfUtil {
    private val pages = mutableMapOf<String, MutableList<String>>()

    fun write(imagePath: String, pdfPath: String) {
        val images = pages.getOrPut(pdfPath) { mutableListOf() }.apply { add(imagePath) }
        val document = PdfDocument()
        images.forEachIndexed { i, path ->
            val bitmap = BitmapFactory.decodeFile(path)
            val page = document.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, i + 1).create())
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
        }
        File(pdfPath).parentFile?.mkdirs()
        File(pdfPath).outputStream().use { document.writeTo(it) }
        document.close()
    }
}
