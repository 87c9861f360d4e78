package com.obmeren.tools.ui.notes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.notes.store.data.room.NoteStore
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.idleUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NoteListFragmentTest {

    private lateinit var host: FragmentActivity
    private lateinit var started: Intent
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh fragment.
     */
    private val fragment = NoteListFragment()

    @Before
    fun setUp() {
        NoteStore.instance = null // the store keeps the database of the application it first met
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    private fun titles() = fragment.adapter!!.data.map { it.title }

    /** Lets the clock pass the click debounce and the list lay out, then clicks. */
    private fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    private fun add() = click(fragment.requireView().findViewById(R.id.iv_notelist_add))

    private fun row(title: String, id: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Rows are found by where the title sits in the adapter data, so this depends on the list
        // order being settled after the idle.
        return list.findViewHolderForAdapterPosition(titles().indexOf(title))!!.itemView.findViewById(id)
    }

    /** Opens the editor the fragment started, waiting for an edited note to fill in. */
    private fun editor(): NoteEditActivity {
        started = shadowOf(host).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(NoteEditActivity::class.java, started).setup().get()
        // A new note (no note_id, read as -1) needs no wait; an edited one is ready once its
        // stored title has filled in.
        idleUntil { started.getIntExtra("note_id", -1) == -1 || editor.findViewById<EditText>(R.id.et_title).length() > 0 }
        return editor
    }

    private fun save(title: String) {
        val editor = editor()
        editor.findViewById<EditText>(R.id.et_title).setText(title)
        click(editor.findViewById(R.id.tv_save))
        idleUntil { editor.isFinishing }
        // The editor was built on its own, so its result never reaches the host; handing one back
        // lets the fragment reload. Even a canceled result must show the saved title, as the next
        // wait checks.
        shadowOf(host).receiveResult(started, Activity.RESULT_CANCELED, null)
        idleUntil { title in titles() }
    }

    @Test
    fun addedNotesShowNewestFirstAndPinningMovesTheOlderToTop() {
        add(); save("older")
        Thread.sleep(1100) // dates are kept to the second
        add(); save("newer")
        assertEquals(listOf("newer", "older"), titles())
        // Pinning must lift the older note above the newer one, despite its date.
        click(row("older", R.id.iv_top))
        idleUntil { titles() == listOf("older", "newer") }
    }

    @Test
    fun editingChangesTheTitle() {
        add(); save("draft")
        click(row("draft", R.id.tv_edit)); save("final")
        assertEquals(listOf("final"), titles())
    }

    @Test
    fun deleteRemovesOnlyOnConfirm() {
        add(); save("note")
        click(row("note", R.id.tv_delete))
        // Cancel must leave the note; it goes through click so the debounce has passed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel))
        assertEquals(listOf("note"), titles())
        click(row("note", R.id.tv_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        idleUntil { titles().isEmpty() }
    }

    @Test
    fun blankNoteIsRefused() {
        add()
        val editor = editor()
        click(editor.findViewById(R.id.tv_save))
        // Runs the queued main-thread work so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入标题或内容", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
    }
}
