/*
 * Checks that two images picked for GszhActivity become one two-page PDF whose path is shown in
 * tv_path. The pick is answered by hand with both URIs in clipData.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GszhActivityTest {

    @Test
    fun pickedImagesBecomeOnePdf() {
        val activity = Robolectric.buildActivity(GszhActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.tv_pick).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Writes two real 40x60 PNG files into the cache directory and wraps each as a file URI.
        val images = (1..2).map { n ->
            Uri.fromFile(File(activity.cacheDir, "$n.png").apply {
                outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            })
        }
        // Both images travel in clipData: the first item is created with an empty label and the
        // second is added.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", images[0]).apply { addItem(ClipData.Item(images[1])) } }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        val pdf = File(activity.findViewById<TextView>(R.id.tv_path).text.toString())
        // Reading the file as text is enough to find the PDF header and the page count entry of 2.
        assertTrue(pdf.readText().startsWith("%PDF") && pdf.readText().contains("/Count 2"))
    }
}
