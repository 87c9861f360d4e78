/*
 * Drives the ComicCameraActivity scanning flow end to end under Robolectric. It covers shooting,
 * editing, the result screens, saving into folders of the document database, album picking,
 * retakes, the flash and grid toggles, and recognition answers from the local server. Helpers
 * chain the screens by taking the intent each screen started and building the next activity from
 * it. Results go back to the caller through receiveResult. The Album provider answers media
 * queries with the paths a test sets, and saves are checked by reading database rows.
 */
package com.eldezo.wgxtwgxh.camera

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import appkit.db.core.DocumentDatabase
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cyrotor.ui.FileSaveDialog
import com.eldezo.wgxtwgxh.photodetail.CardResultActivity
import com.obmeren.app.documents.FileSearchActivity
import com.obmeren.app.documents.PhotoResultActivity
import com.scanui.widget.CameraGridView
import com.zs.scan.turing.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.idleUntil
import java.io.File

/**
 * Native graphics lets idCardStopsAtTwoPages draw the window into a real bitmap;
 * flashAndGridToggle overrides this with legacy mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComicCameraActivityTest : CameraTest() {

    /** Scans two pages and opens the save sheet of the result screen. */
    private fun saveSheet(): Pair<CardResultActivity, FileSaveDialog> {
        // Uses content type 0 with two pages; the editor is opened from the camera's result
        // request.
        val (camera, editor) = editor(0, 2)
        click(editor, R.id.btn_complete)
        // Hands the editor's result back to the camera as if the editor had finished; the card
        // screen is then built from what the camera starts.
        shadowOf(camera).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        val card = open(CardResultActivity::class.java, started(camera))
        click(card, R.id.tv_save)
        // Exactly one FileSaveDialog must be attached after tapping save, or single() fails.
        return card to card.supportFragmentManager.fragments.filterIsInstance<FileSaveDialog>().single()
    }

    private fun newFolder(dialog: FileSaveDialog, name: String) {
        // tv_new_create opens an input dialog; its field gets the folder name and the latest
        // dialog is confirmed.
        click(dialog.requireView().findViewById<View>(R.id.tv_new_create))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText(name)
        confirm()
    }

    private fun openFolder(dialog: FileSaveDialog, position: Int) {
        val folders = dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        val adapter = folders.adapter as BaseQuickAdapter<*, *>
        // Calls the adapter's item click listener directly, as if the row at position had been
        // tapped.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, folders, position)
    }

    @Test
    fun docScanOfTwoPagesIsSavedIntoANewFolder() {
        val (card, dialog) = saveSheet()
        newFolder(dialog, "票据")
        val folders = dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        // Waits until the new folder is the only row in the save list.
        idleUntil { (folders.adapter?.itemCount ?: 0) == 1 }
        openFolder(dialog, 0)
        click(dialog.requireView().findViewById<View>(R.id.tv_save))
        // Waits for the card screen to start its next activity, which marks the save as done.
        started(card)
        // The database must hold exactly one row: the new folder.
        val folder = runBlocking { DocumentDatabase.getInstance().documentDao().getAll() }.single()
        assertEquals("票据", folder.name)
        // The saved entry must sit at level 1 inside the folder's childrenJson.
        assertTrue(folder.isFolder && folder.childrenJson!!.contains("\"level\":1"))
        // Counts the "jpg" occurrences in the children: two pages must give two image paths.
        assertEquals(2, Regex("jpg").findAll(folder.childrenJson!!).count())
        // A search for the keyword 文档 must give exactly one hit once its adapter fills.
        val search = open(FileSearchActivity::class.java, Intent(card, FileSearchActivity::class.java).putExtra("keyword", "文档"))
        val results = search.findViewById<RecyclerView>(R.id.rv_document).adapter as BaseQuickAdapter<*, *>
        idleUntil { results.data.isNotEmpty() }
        assertEquals(1, results.data.size)
    }

    @Test
    fun aSubFolderKeepsItsParentsDocumentsAndTheNextFolderGetsOnlyItsOwn() {
        // Sets up a folder 票据 that already holds the document 发票 (id 7, level 1), and a folder 合同
        // whose childrenJson is empty.
        val bills = testing.Documents.folder("票据", 0, 0, testing.Documents.doc("发票", id = 7, level = 1))
        val contracts = testing.Documents.folder("合同").also { it.childrenJson = "" }
        testing.Documents.store(bills, contracts)
        val (card, dialog) = saveSheet()
        // Both stored folders must be listed before one is opened.
        idleUntil { (dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index).adapter?.itemCount ?: 0) == 2 }
        openFolder(dialog, 0)
        newFolder(dialog, "子")
        // Opens 票据 and creates 子 inside it; the wait ends when the first row's children mention
        // the new subfolder.
        idleUntil { testing.Documents.rows()[0].childrenJson!!.contains("子") }
        // Adding the subfolder must keep the existing child 发票.
        assertTrue(testing.Documents.rows()[0].childrenJson!!.contains("发票"))
        // Goes back to the top level and picks 合同, the second row, as the save target.
        click(dialog.requireView().findViewById<View>(R.id.tv_back_level))
        openFolder(dialog, 1)
        click(dialog.requireView().findViewById<View>(R.id.tv_save))
        started(card)
        val (billsRow, contractsRow) = testing.Documents.rows()
        // 合同 started with an empty childrenJson, so after the save it must hold exactly one child.
        assertEquals(1, com.google.gson.Gson().fromJson(contractsRow.childrenJson, List::class.java).size)
        // The save must not also add 文档扫描 to the children of 票据.
        assertTrue(!billsRow.childrenJson!!.contains("文档扫描"))
    }

    @Test
    fun idCardStopsAtTwoPages() {
        // Type 1 lists card types; picking 身份证 must show the camera view.
        val camera = camera(1)
        val cards = camera.findViewById<RecyclerView>(R.id.rv_card).adapter as CardTypeAdapter
        cards.getOnItemClickListener()!!.onItemClick(cards, camera.findViewById(R.id.rv_card), cards.items.indexOfFirst { it.type == "身份证" })
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.ly_camera).visibility)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Draws the whole window into a bitmap and reads the pixel at the top-left corner of
        // tv_done; a luminance below 0.5 means the button is drawn dark there.
        val screen = Bitmap.createBitmap(camera.window.decorView.width, camera.window.decorView.height, Bitmap.Config.ARGB_8888)
        camera.window.decorView.draw(android.graphics.Canvas(screen))
        val done = IntArray(2).also { camera.findViewById<View>(R.id.tv_done).getLocationInWindow(it) }
        assertTrue(android.graphics.Color.luminance(screen.getPixel(done[0], done[1])) < 0.5f)
        // Three shots are taken, but the count must stop at 2 and the latest toast must report the
        // limit.
        shoot(camera, 3)
        assertEquals("2", camera.findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("最多支持拍摄2张", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Legacy graphics lets the shadow drawables report the resource id they were created from,
     * which the asserts compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun flashAndGridToggle() {
        val camera = camera(0)
        val flash = camera.findViewById<ImageView>(R.id.iv_cameta_light)
        click(flash)
        assertEquals(R.mipmap.ic_flash_on, shadowOf(flash.drawable).createdFromResId)
        // The first tap must also set the capture flash mode to ImageCapture.FLASH_MODE_ON.
        assertEquals(androidx.camera.core.ImageCapture.FLASH_MODE_ON, camera.flashState)
        click(flash)
        assertEquals(R.mipmap.ic_flash_off, shadowOf(flash.drawable).createdFromResId)
        val grid = camera.findViewById<ImageView>(R.id.iv_cameta_gril)
        click(grid)
        // The first grid tap shows CameraGridView and the second hides it with GONE.
        assertEquals(View.VISIBLE, camera.findViewById<CameraGridView>(R.id.gridview).visibility)
        assertEquals(R.mipmap.ic_grid_on, shadowOf(grid.drawable).createdFromResId)
        click(grid)
        assertEquals(View.GONE, camera.findViewById<CameraGridView>(R.id.gridview).visibility)
    }

    @Test
    fun albumPickOfThreeGoesToTheEditorAndASingleImageTypeKeepsOne() {
        // Three small 40x30 JPEGs written to the files folder serve as the album images.
        val files = (1..3).map { i ->
            File(ApplicationProvider.getApplicationContext<android.app.Application>().filesDir, "album$i.jpg").also { f -> f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        }
        // Registers Album under the authority media; its queries return the paths set on the next
        // line.
        Robolectric.setupContentProvider(Album::class.java, "media")
        Album.paths = files.map { it.path }
        val picked = photo(pick(camera(0), 3).second.intent).paths!!
        // The three picks must be three different paths, and every one must be an existing file.
        assertEquals(3, picked.toSet().size)
        assertTrue(picked.all { File(it).exists() })
        // Content type 8 keeps only a single pick, even when three images are checked.
        assertEquals(1, pick(camera(8), 3).first.size)
    }

    /** Opens the album from [camera], checks the first [count] images and goes on: the picks and what the camera started. */
    private fun pick(camera: ComicCameraActivity, count: Int): Pair<List<String>, org.robolectric.shadows.ShadowActivity.IntentForResult> {
        click(camera, R.id.iv_album)
        // The album is opened for a result, and the picker is built from that request intent.
        val request = shadowOf(camera).nextStartedActivityForResult
        val picker = open(PhotoPickerActivity::class.java, request.intent)
        val adapter = picker.findViewById<RecyclerView>(R.id.rv_photo_album).adapter as BaseQuickAdapter<*, *>
        // Sends one child click per position, from 0 to count-1, on a view with the id cb_select,
        // which checks the first count images.
        repeat(count) { adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, View(picker).apply { id = R.id.cb_select }, it) }
        click(picker, R.id.tv_next_step)
        idleUntil { picker.isFinishing }
        val picked = photo(shadowOf(picker).resultIntent).paths!!
        // Only in scan mode 0 is the picker's result passed back to the camera.
        if (camera.scanMode == 0) shadowOf(camera).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Falls back to the album request when the camera has started nothing after it.
        return picked to (shadowOf(camera).nextStartedActivityForResult ?: request)
    }

    @Test
    fun retakeFromTheEditorReplacesTheShownPage() {
        val (_, editor) = editor(0, 3)
        // Copies the page paths before the retake changes them.
        val pages = editor.photo!!.paths!!.toList()
        val retaken = retake(editor, 1)
        // Only the middle page may be replaced, and the pager must stay on it.
        assertEquals(listOf(pages[0], retaken, pages[2]), editor.photo!!.paths)
        assertEquals(1, editor.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.imgs_viewpager).currentItem)
    }

    @Test
    fun retakeOfAnIdCardPageShowsItInTheTwoImageView() {
        val camera = camera(1)
        val cards = camera.findViewById<RecyclerView>(R.id.rv_card).adapter as CardTypeAdapter
        cards.getOnItemClickListener()!!.onItemClick(cards, camera.findViewById(R.id.rv_card), cards.items.indexOfFirst { it.type == "身份证" })
        shoot(camera, 2)
        click(camera, R.id.tv_done)
        val editor = open(PhotoEditActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent)
        // savedPhoto holds the two card sides; only the second side is retaken.
        val front = editor.savedPhoto!!.paths!![0]
        val retaken = retake(editor, 1)
        assertEquals(listOf(front, retaken), editor.savedPhoto!!.paths)
    }

    /** Retakes page [page] of [editor] in the camera: the new page's path. */
    private fun retake(editor: PhotoEditActivity, page: Int): String {
        // Moves the pager to the page being retaken, without animation.
        editor.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.imgs_viewpager).setCurrentItem(page, false)
        click(editor, R.id.btn_retake)
        // Confirms the dialog that the retake button opened.
        confirm()
        val retake = shadowOf(editor).nextStartedActivityForResult
        val camera = open(ComicCameraActivity::class.java, retake.intent)
        shoot(camera, 1)
        // After one shot in retake mode, the camera must finish with result code 600 and put the
        // new path under imagePaths.
        assertEquals(600, shadowOf(camera).resultCode)
        val paths = shadowOf(camera).resultIntent.getStringArrayListExtra("imagePaths")!!
        // Passes that same result to the editor, so its paths reflect the retaken page.
        shadowOf(editor).receiveResult(retake.intent, 600, shadowOf(camera).resultIntent)
        return paths.single()
    }

    @Test
    fun addingPagesReturnsThePhoto() {
        // Opened with the Int extras isagin 2 and isSelectorqNumber 18; after two shots, done must
        // finish with result code 601 and a Photo of two paths.
        val camera = camera(0, "isagin" to 2, "isSelectorqNumber" to 18)
        shoot(camera, 2)
        click(camera, R.id.tv_done)
        assertEquals(601, shadowOf(camera).resultCode)
        assertEquals(2, photo(shadowOf(camera).resultIntent).paths!!.size)
    }

    @Test
    fun landmarkAndCarShowTheServersAnswerAndARefusedTokenShowsTheError() {
        // The result text for types 8 and 9 must start with the local server's answer for each.
        assertTrue(recognise(8).startsWith("landmark near red scene 480x640"))
        assertTrue(recognise(9).startsWith("red car 480x640"))
        val saved = runBlocking { DocumentDatabase.getInstance().documentDao().getAll() }
        // Both recognitions must be saved, in order, with their content types.
        assertEquals(listOf(8, 9), saved.map { it.type })
        app.common.util.PrefsUtil.put("baidu_sk", "wrong")
        // The wrong secret makes the token request fail, so the screen shows the service's error
        // description instead.
        assertEquals("unknown client secret", recognise(10))
    }

    private fun recognise(type: Int): String {
        val camera = camera(type)
        shoot(camera, 1)
        // The result screen is built from the intent the camera started after the shot.
        val result = open(PhotoResultActivity::class.java, started(camera))
        return result.findViewById<TextView>(R.id.tv_result).text.toString()
    }

    /** The device's media store: the images of [paths]. */
    class Album : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever its uri or arguments, returns one _data row per entry in paths.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_data")).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Shared by every Album instance; a test sets it before the picker opens.
             */
            var paths = listOf<String>()
        }
    }
}
