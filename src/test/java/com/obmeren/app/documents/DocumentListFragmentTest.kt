/*
 * Drives DocumentListFragment against documents written to storage with testing.Documents:
 * sorting, walking into nested folders and back, adding folders, renaming, sharing, deleting and
 * searching. Each test stores its rows first. open then adds a fresh fragment to a lazily built
 * host activity and waits until the adapter holds the given count of top-level entries. Folders
 * keep their contents as JSON in their own row, so nested changes are checked through the single
 * stored row's childrenJson.
 */
package com.obmeren.app.documents

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scanlist.adapter.DocumentAdapter
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Documents.click
import testing.Documents.doc
import testing.Documents.folder
import testing.Documents.rows
import testing.Documents.store
import testing.idleUntil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DocumentListFragmentTest {
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private lateinit var f: DocumentListFragment

    private fun open(count: Int) {
        f = DocumentListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idleUntil { f.adapter.data.size == count }
    }

    private fun names() = f.adapter.data.map { it.name }
    private fun list() = f.requireView().findViewById<RecyclerView>(R.id.rv_document)
    /**
     * The clock moves a second before each click, so timed work from the previous step has run.
     */
    private fun tap(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        f.requireView().findViewById<View>(id).performClick()
        idleUntil { true }
    }

    /** Types [text] into the latest input dialog and confirms it. */
    private fun answer(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        text?.let { dialog.findViewById<EditText>(R.id.et_content).setText(it) }
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { true }
    }

    @Test
    fun sortsBySixRows() {
        // created runs 1, 2, 3 for b, c, a, and time runs 30, 10, 20, so each of the six orders
        // gives a different sequence.
        store(doc("b", created = 1, time = 30), doc("c", created = 2, time = 10), doc("a", created = 3, time = 20))
        open(3)
        // The first show orders by created descending: a=3, c=2, b=1.
        assertEquals(listOf("a", "c", "b"), names())
        // Six rows of the sort popup, paired in order with the sequence each must give: created
        // descending and ascending (acb, bca), name descending and ascending (cba, abc), then time
        // ascending and descending (cab, bac).
        val rows = listOf(0x7f080230, 0x7f080231, 0x7f080232, 0x7f080233, 0x7f0801f9, 0x7f0801fa)
        val orders = listOf("acb", "bca", "cba", "abc", "cab", "bac")
        rows.zip(orders).forEach { (row, order) ->
            tap(R.id.iv_sort)
            f.sortPopup!!.requireView().findViewById<View>(row).performClick()
            idleUntil { true }
            assertEquals(order, names().joinToString(""))
        }
    }

    @Test
    fun opensAFolderTwoLevelsDownAndBack() {
        // F at level 0 holds G at level 1, which holds D at level 2; E sits beside F at the top.
        store(folder("F", 0, 0, folder("G", 11, 1, doc("D", id = 12, level = 2))), doc("E"))
        open(2)
        click(list(), names().indexOf("F"))
        assertEquals(listOf("G"), names())
        // Hiding and showing the fragment must keep the open folder rather than return to the top.
        activity.supportFragmentManager.beginTransaction().hide(f).commitNow()
        activity.supportFragmentManager.beginTransaction().show(f).commitNow()
        // A fixed sleep, then idling, lets any reload started by showing the fragment finish
        // before the check.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(listOf("G"), names())
        click(list(), 0)
        assertEquals(listOf("D"), names())
        tap(R.id.tv_back_level)
        assertEquals(listOf("G"), names())
        tap(R.id.tv_back_level)
        // Only membership is checked at the top level, so the names are compared as a set.
        assertEquals(setOf("F", "E"), names().toSet())
        // At the top level the back button is hidden.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.tv_back_level).visibility)
    }

    @Test
    fun addsFoldersAtLevelsZeroAndOne() {
        open(0)
        tap(R.id.iv_add_fold)
        // An empty name only shows a toast and creates no folder.
        answer("")
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        tap(R.id.iv_add_fold)
        answer("新文件夹")
        idleUntil { names() == listOf("新文件夹") }
        click(list(), 0)
        tap(R.id.iv_add_fold)
        answer("子文件夹")
        // Inside a folder, the new folder is written into the parent row's childrenJson, not as a
        // new row.
        idleUntil { rows().single().childrenJson?.contains("子文件夹") == true }
        assertEquals(listOf("子文件夹"), names())
    }

    @Test
    fun renamesDeletesAndSharesNestedDocuments() {
        store(folder("F", 0, 0, folder("G", 11, 1, doc("D1", id = 12, level = 2), doc("D2", id = 13, level = 2))))
        open(1)
        click(list(), 0)
        // The first click opens F, the second opens G.
        click(list(), 0)
        // Clicking iv_selector selects the row instead of opening it.
        click(list(), names().indexOf("D1"), R.id.iv_selector)
        tap(R.id.tv_rename)
        answer("报告")
        idleUntil { rows().single().childrenJson!!.contains("报告") }

        click(list(), names().indexOf("报告"), R.id.iv_selector)
        click(list(), names().indexOf("D2"), R.id.iv_selector)
        tap(R.id.tv_share)
        val chooser = shadowOf(activity).nextStartedActivity
        // Share starts a chooser that wraps the send intent, and the file URIs sit in its
        // EXTRA_STREAM list.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The shared file names still end in D1 and D2, even though D1 was just renamed.
        assertEquals(listOf("D1.png", "D2.png"), shared.map { it.lastPathSegment }.sorted())

        click(list(), names().indexOf("D2"), R.id.iv_selector)
        tap(R.id.tv_delete)
        // With no text, answer only confirms the delete dialog.
        answer()
        idleUntil { !rows().single().childrenJson!!.contains("D2") }
        assertEquals(listOf("报告"), names())
    }

    @Test
    fun searchRefusesABlankKeywordAndFindsALevelTwoDocument() {
        store(doc("周报"), folder("F", 0, 0, folder("G", 11, 1, doc("年度报告", id = 12, level = 2), doc("发票", id = 13, level = 2))))
        open(2)
        tap(R.id.iv_search)
        val field = f.requireView().findViewById<EditText>(R.id.et_search_content)
        field.setText("  ")
        // The search runs on the keyboard's search action, not on a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { true }
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        // A blank keyword must open no search screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        field.setText("报告")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = Robolectric.buildActivity(FileSearchActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rv_document).adapter as DocumentAdapter
        idleUntil { results.data.isNotEmpty() }
        // Only the level-two document matches: it is found inside two levels of folders, and its
        // level is reported as 2.
        assertEquals(listOf("年度报告" to 2), results.data.map { it.name to it.level })
    }
}
