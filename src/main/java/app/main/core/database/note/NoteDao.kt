/*
 * Room data access for the note table: suspend lookups by id or by pin flag, plus insert, update
 * and delete of NoteBean rows.
 */
package app.main.core.database.note

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NoteDao {
    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM note WHERE id = :id")
    suspend fun queryById(id: Int): NoteBean?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(note: NoteBean): Long // 返回插入的行ID

    @Update
    suspend fun update(note: NoteBean)

    @Delete
    suspend fun delete(note: NoteBean)

    /**
     * Passing true returns pinned rows and false returns unpinned ones, with an empty list when
     * none match.
     */
    @Query("SELECT * FROM note WHERE isTop = :isTop")
    suspend fun queryTop(isTop: Boolean): MutableList<NoteBean>
}
