package app.notes.store.data.room

import app.main.core.database.note.CameraRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class NoteStoreTest {
    @Test
    fun pinnedOldestFirstThenTheRestNewestFirst() {
        NoteStore.instance = null // the store keeps the database of the application it first met
        val store = NoteStore.getInstance()
        var inserted = 0
        for ((day, pinned) in listOf(1 to false, 2 to true, 3 to false, 4 to true)) {
            val note = CameraRepository().apply { title = "d$day"; date = "2024-01-0$day 10:00:00"; this.pinned = pinned }
            store.insertNote(note) { inserted++ }
        }
        idleUntil { inserted == 4 }
        var titles: List<String>? = null
        store.getTopList { list -> titles = list!!.map { it.title } }
        idleUntil { titles != null }
        assertEquals(listOf("d2", "d4", "d3", "d1"), titles)

        var missing: CameraRepository? = CameraRepository()
        store.queryNote(999) { missing = it }
        idleUntil { missing == null }
        assertNull(missing)
    }
}
