/*
 * Wraps the note DAO of a lazily fetched NoteDatabase in callback-style calls. Each method starts
 * a coroutine on the main dispatcher, runs one DAO call, and passes the outcome to the optional
 * callback. getTopList runs two DAO queries and joins them, pinned first. Any exception, including
 * a null database, is caught and turned into a plain callback or a null result.
 */
package app.notes.store.data.room

import app.common.util.DateUtils
import app.main.core.database.note.NoteBean
import com.notebook.app.core.database.NoteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NoteStore {

    companion object {

        var instance: NoteStore? = null

        @Synchronized
        @JvmName("getOrCreate")
        fun getInstance(): NoteStore {
            if (instance == null) {
                instance = NoteStore()
            }
            return instance!!
        }

    }

    /**
     * Runs NoteDatabase.getInstance() once, on first use; later calls reuse that result, even if
     * it is null.
     */
    private val databaseLazy = lazy<NoteDatabase?> {
        NoteDatabase.getInstance()
    }

    private fun loadDatabase(): NoteDatabase? {
        return databaseLazy.value
    }

    /**
     * The callback runs on both success and failure, so callers cannot tell whether the update
     * happened. It is invoked on the main thread; Room runs the query off it.
     */
    fun updateNote(bean: NoteBean, then: (() -> Unit)?) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                loadDatabase()?.noteDao()!!.update(bean)
                then?.invoke()
            } catch (e: Exception) {
                then?.invoke()
            }
        }
    }

    fun insertNote(bean: NoteBean, then: (() -> Unit)?) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                loadDatabase()?.noteDao()!!.insert(bean)
                then?.invoke()
            } catch (e: Exception) {
                then?.invoke()
            }
        }
    }

    /**
     * The callback gets null both when no row matches and when anything throws, so callers cannot
     * tell these cases apart.
     */
    fun queryNote(id: Int, then: ((NoteBean?) -> Unit)?) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                // With no database, the safe call yields null and !! throws, so control goes to
                // the catch below.
                val result = loadDatabase()?.noteDao()!!.queryById(id)
                then?.invoke(result)
            } catch (e: Exception) {
                then?.invoke(null)
            }
        }
    }

    fun getTopList(then: ((List<NoteBean>?) -> Unit)?) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                val topNotes = loadDatabase()?.noteDao()!!.queryTop(true)
                val normalNotes = loadDatabase()?.noteDao()!!.queryTop(false)
                // Pinned notes go oldest first and the rest newest first. For times 09:00 and
                // 10:00, pinned gives 09:00, 10:00 and normal gives 10:00, 09:00.
                topNotes?.sortWith(Comparator(::compareByDateAsc))
                normalNotes?.sortWith(Comparator(::compareByDateDesc))
                // Top notes come first, followed by the remaining notes
                val list = arrayListOf<NoteBean>()
                // If both queries are empty the callback gets an empty list, not null.
                if (topNotes != null && topNotes.size > 0) {
                    list.addAll(topNotes)
                }
                if (normalNotes != null && normalNotes.size > 0) {
                    list.addAll(normalNotes)
                }
                then?.invoke(list)
            } catch (e: Exception) {
                then?.invoke(null)
            }
        }
    }

    fun deleteNote(bean: NoteBean, then: (() -> Unit)?) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                loadDatabase()?.noteDao()!!.delete(bean)
                then?.invoke()
            } catch (e: Exception) {
                then?.invoke()
            }
        }
    }

    /**
     * Swapping the operands gives descending order. If a date fails to parse, !! throws, and
     * getTopList then reports null.
     */
    private fun compareByDateDesc(o1: NoteBean, o2: NoteBean): Int {
        val date1 = DateUtils.stringToDate(o1.date, "yyyy-MM-dd HH:mm:ss")
        val date2 = DateUtils.stringToDate(o2.date, "yyyy-MM-dd HH:mm:ss")
        return date2!!.compareTo(date1)
    }

    private fun compareByDateAsc(o1: NoteBean, o2: NoteBean): Int {
        val date1 = DateUtils.stringToDate(o1.date, "yyyy-MM-dd HH:mm:ss")
        val date2 = DateUtils.stringToDate(o2.date, "yyyy-MM-dd HH:mm:ss")
        return date1!!.compareTo(date2)
    }

}
