/*
 * Drives the photo editor under Robolectric with native graphics, so page files are really decoded
 * and their sizes can be compared. A crop and a rotate must each replace the first page with a new
 * file of the expected size. A watermark round trip must give pages served by the local server,
 * and an empty text must put back the original paths. Text extraction must show each page's words
 * and copy them, and the button group must hide while the visible height is halved. Every test
 * starts from an editor built by the inherited editor helper.
 */
package com.eldezo.wgxtwgxh.camera

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cyrotor.ui.WordsEditDialog
import com.zs.scan.turing.R
import common.image.util.BitmapUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditActivityTest : CameraTest() {

    /**
     * Decodes the whole file and returns width to height, so sizes before and after an edit can be
     * compared as pairs.
     */
    private fun size(path: String) = BitmapUtils.decode(path).let { it.width to it.height }

    /**
     * toList copies the pager adapter's data, so a later assertion compares a snapshot rather than
     * a collection the editor may still change.
     */
    private fun pages(editor: PhotoEditActivity) =
        (editor.findViewById<ViewPager2>(R.id.imgs_viewpager).adapter as LogoAdapter).data.toList()

    @Test
    fun cropAndRotateWriteNewPages() {
        val (_, editor) = editor(0, 1)
        val original = editor.photo!!.paths!![0]
        click(editor, R.id.btn_crop)
        // The crop button starts CropActivity for a result. The test builds that activity from the
        // same intent, confirms it, and hands its result code and intent back to the editor by
        // hand.
        val request = shadowOf(editor).nextStartedActivityForResult
        val crop = open(CropActivity::class.java, request.intent)
        click(crop, R.id.tv_confirm)
        shadowOf(editor).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val cropped = editor.photo!!.paths!![0]
        assertNotEquals(original, cropped)
        // Both sides must end up below 480 and 640, so the crop changed the image rather than
        // rewriting it at the same size.
        assertTrue(size(cropped).first < 480 && size(cropped).second < 640)
        click(editor, R.id.btn_rotate)
        val rotate = ShadowDialog.getLatestDialog()
        click(rotate.findViewById<View>(R.id.tv_rotate))
        confirm(rotate)
        val rotated = editor.photo!!.paths!![0]
        assertNotEquals(cropped, rotated)
        // A quarter turn swaps the sides: a 300x400 crop must come back as 400x300.
        assertEquals(size(cropped).second to size(cropped).first, size(rotated))
    }

    @Test
    fun watermarkComesBackAsNewPagesAndEmptyTextRestoresTheOriginals() {
        val (_, editor) = editor(0, 2)
        val originals = editor.photo!!.paths!!.toList()
        watermark(editor, "保密")
        // Watermarking finishes asynchronously. The test waits until resultPhoto is set and every
        // page path starts with the local server's files/ URL.
        idleUntil { editor.resultPhoto != null && pages(editor).all { it.startsWith(server.url() + "files/") } }
        assertEquals(2, pages(editor).size)
        // An empty text must clear resultPhoto and restore the exact paths captured before
        // watermarking, in the same order.
        watermark(editor, "")
        assertEquals(null, editor.resultPhoto)
        assertEquals(originals, pages(editor))
    }

    /**
     * Opens the watermark dialog, types into its field and confirms with the inherited confirm
     * helper.
     */
    private fun watermark(editor: PhotoEditActivity, text: String) {
        click(editor, R.id.btn_watermark)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText(text)
        confirm()
    }

    @Test
    fun textExtractionShowsTheWordsOfEachPageAndCopiesThem() {
        val (_, editor) = editor(2, 2)
        click(editor, R.id.btn_complete)
        // The words dialog is a fragment added after recognition, so the test polls the fragment
        // manager instead of looking for it at once.
        idleUntil { editor.supportFragmentManager.fragments.any { it is WordsEditDialog } }
        val dialog = editor.supportFragmentManager.fragments.filterIsInstance<WordsEditDialog>().single()
        val text = dialog.requireView().findViewById<EditText>(R.id.et_content)
        val first = text.text.toString()
        // first is read before paging, so the two checks compare the first page's text with the
        // second page's.
        click(dialog.requireView().findViewById<View>(R.id.iv_next_photo))
        assertTrue(first.startsWith("image 480x640") && first.contains("red"))
        assertTrue(text.text.startsWith("image 480x640") && text.text.contains("green"))
        click(dialog.requireView().findViewById<View>(R.id.tv_copy))
        val clipboard = editor.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy must put exactly the text shown for the current page on the clipboard.
        assertEquals(text.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theWordsDialogTakesTypingWithNoListAndTheButtonsHideWhileTheKeyboardShows() {
        val (_, editor) = editor(0, 1)
        // A null list still yields a dialog whose field takes typed text.
        WordsEditDialog(editor, null).show(editor.supportFragmentManager)
        idleUntil { editor.supportFragmentManager.fragments.any { it is WordsEditDialog } }
        val dialog = editor.supportFragmentManager.fragments.filterIsInstance<WordsEditDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_content).setText("票据")
        assertEquals("票据", dialog.requireView().findViewById<EditText>(R.id.et_content).text.toString())
        dialog.dismiss()

        val height = ShadowDisplay.getDefaultDisplay().height
        // The visible frame is the display's: a keyboard takes half of it.
        fun layout(visible: Int) {
            // The new display height only reaches the editor once a global layout is dispatched,
            // and idling runs any visibility change it posts.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible)
            editor.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Pending work is drained first, so the full-height layout below sets the starting state
        // before the half-height one.
        shadowOf(Looper.getMainLooper()).idle()
        layout(height)
        layout(height / 2)
        // At half height the keyboard counts as shown, so the button group must be GONE.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.btn_group).visibility)
        layout(height)
        // Returning to full height must bring the buttons back.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.btn_group).visibility)
    }
}
