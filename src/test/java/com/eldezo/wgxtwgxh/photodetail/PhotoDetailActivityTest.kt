/*
 * Exercises PhotoDetailActivity on documents written to storage through testing.Documents: batch
 * deleting pages, deleting a page of a document inside a folder, and exporting pages as a PDF and
 * to the gallery. open stores a three-page document, passes it both as an id and as a Photo extra,
 * and waits until the adapter shows all three pages. tap and confirm idle the main looper around
 * each click, so stored rows and the adapter can be checked afterwards.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.photoscan.bean.Photo
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Documents.click
import testing.Documents.doc
import testing.Documents.folder
import testing.Documents.image
import testing.Documents.rows
import testing.Documents.store
import testing.idleUntil
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhotoDetailActivityTest {
    private val pages = listOf(image("p1", 20), image("p2", 40), image("p3", 60))
    private lateinit var activity: PhotoDetailActivity

    /**
     * By default the id is the single row created by store. photoId lets the Photo extra carry an
     * id that differs from the stored row.
     */
    private fun open(id: Int = store(doc("合同", pages = pages)).single(), level: Int = 0, photoId: Int = id) {
        val photo = Photo(ArrayList(pages), "文档扫描", "合同", title = "合同", level = level, id = photoId)
        activity = Robolectric.buildActivity(PhotoDetailActivity::class.java, Intent().putExtra("id", id).putExtra("photos", photo)).setup().get()
        idleUntil { activity.photoAdapter.data.size == 3 }
    }

    private fun tap(id: Int) {
        // The looper clock moves a second before each click, so timed work from the previous step
        // has already run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        activity.findViewById<View>(id).performClick()
        idleUntil { true }
    }

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { true }
    }

    @Test
    fun batchDeletesTwoPagesThenTheWholeDocument() {
        open()
        tap(R.id.tv_right)
        val grid = activity.findViewById<RecyclerView>(R.id.ry_photo_choose)
        // Selecting pages 0 and 2 leaves only p2.
        click(grid, 0, R.id.iv_right)
        click(grid, 2, R.id.iv_right)
        tap(R.id.tv_delete)
        confirm()
        // Deletion is saved asynchronously: wait until the stored images JSON holds only p2.
        idleUntil { rows().single().imagesJson == Gson().toJson(listOf(pages[1])) }
        assertEquals(listOf(pages[1]), activity.photoAdapter.data)

        tap(R.id.tv_right)
        tap(R.id.tv_right)
        tap(R.id.tv_delete)
        confirm()
        // Deleting the last page removes the whole row and finishes the activity.
        idleUntil { activity.isFinishing }
        assertTrue(rows().isEmpty())
    }

    @Test
    fun aPageDeletedFromADocumentNoLongerInItsFolderLeavesTheFoldersDocumentsAsTheyAre() {
        // The folder holds document 7 at level 1, but the activity is opened with photoId 99,
        // which matches no child. The folder's childrenJson must therefore stay exactly as stored,
        // while the screen still drops the page.
        val folder = folder("票据", 0, 0, doc("发票", id = 7, level = 1, pages = pages.take(1)))
        open(store(folder).single(), level = 1, photoId = 99)
        tap(R.id.tv_right)
        click(activity.findViewById(R.id.ry_photo_choose), 0, R.id.iv_right)
        tap(R.id.tv_delete)
        confirm()
        // There is no change to wait for, so a fixed sleep gives any background write time to
        // happen.
        Thread.sleep(300)
        assertEquals(folder.childrenJson, rows().single().childrenJson)
        assertEquals(listOf(pages[1], pages[2]), activity.photoAdapter.data)
    }

    @Test
    fun exportsOnePdfPagePerImageAndEachImageToTheGallery() {
        // Image permission is granted up front, so the gallery export is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        open()
        tap(R.id.tv_share)
        activity.shareDialog!!.requireView().findViewById<View>(R.id.tv_pdf).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "保存本地成功" }
        val pdf = File(app.util.common.FileDirUtil.getPath(), activity.getString(com.umeng.umzid.R.string.app_name)).listFiles()!!.single()
        // Counts page objects: \b keeps /Pages from matching. ISO_8859_1 maps every byte to one
        // char, so binary streams do not break decoding.
        assertEquals(3, Regex("/Type\\s*/Page\\b").findAll(pdf.readText(Charsets.ISO_8859_1)).count())
        tap(R.id.tv_share)
        activity.shareDialog!!.requireView().findViewById<View>(R.id.tv_gallery).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val folder = File(app.util.common.FileDirUtil.getPath(), activity.getString(com.umeng.umzid.R.string.app_name))
        // The PDF sits in the same folder, so only .png files are counted.
        assertEquals(3, folder.listFiles()!!.count { it.name.endsWith(".png") })
        // The three images must also be registered in MediaStore.
        activity.contentResolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(3, it.count) }
    }
}
