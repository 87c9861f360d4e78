/*
 * Builds a PDF from scratch in memory, using per-file image lists that are kept for the life of
 * the process. Objects 1 and 2 are the catalog and page tree, and each image adds a page, an image
 * and a content object in turn. The xref table then points at the byte offset recorded for each
 * object.
 */
package app.document.pdf.writer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Writes images into PDF files, one JPEG page per image, each page the image's size; each call adds
 * a page and rewrites the file.
 */
object PdfUtil {
    /**
     * Image paths per PDF path, in memory only; after a restart the next write for a path produces
     * a file holding just that one image.
     */
    private val pages = mutableMapOf<String, MutableList<String>>()

    fun write(imagePath: String, pdfPath: String) {
        // Each call appends its image and rewrites the whole file.
        val images = pages.getOrPut(pdfPath) { mutableListOf() }.apply { add(imagePath) }
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(dict: String, stream: ByteArray? = null) {
            // Object numbers are 1-based and follow the order of obj calls; each object's start
            // offset is recorded for the xref table.
            offsets += out.size()
            out.write("${offsets.size} 0 obj\n$dict\n".toByteArray())
            if (stream != null) out.write("stream\n".toByteArray() + stream + "\nendstream\n".toByteArray())
            out.write("endobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        // Page objects are numbered 3, 6, 9 and so on, because each image takes three numbers
        // after objects 1 and 2.
        obj("<< /Type /Pages /Kids [${images.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${images.size} >>")
        for (path in images) {
            val bitmap = BitmapFactory.decodeFile(path)
            val (w, h) = bitmap.width to bitmap.height
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val content = "q $w 0 0 $h 0 0 cm /Im Do Q".toByteArray()
            // n is the number the page object is about to get, with its image at n+1 and its
            // content at n+2; for the second image, 5 objects exist, so n = 6, image 7, content 8.
            val n = offsets.size + 1
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im ${n + 1} 0 R >> >> /Contents ${n + 2} 0 R >>")
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
            obj("<< /Length ${content.size} >>", content)
        }
        val xref = out.size()
        // Entry 0 is the required free entry, so the count is the number of objects plus one; each
        // offset is written as a 10-digit field.
        out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
        out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        File(pdfPath).apply { parentFile?.mkdirs() }.writeBytes(out.toByteArray())
    }
}
