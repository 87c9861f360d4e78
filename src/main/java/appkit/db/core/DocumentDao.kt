/*
 * Room queries on the "document" table. The suspend functions run off the caller's thread.
 */
package appkit.db.core

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface DocumentDao {
    @Insert
    suspend fun insert(item: DocumentItem): Long

    @Update
    suspend fun update(item: DocumentItem)

    @Delete
    suspend fun delete(item: DocumentItem)

    @Query("SELECT * FROM document WHERE id = :id")
    suspend fun queryById(id: Int): DocumentItem?

    @Query("SELECT * FROM document")
    suspend fun getAll(): List<DocumentItem>

    @Query("SELECT name FROM document")
    suspend fun getFileNames(): List<String>

    /**
     * Inclusive on both ends: 3 and 5 gives ids 3, 4 and 5.
     */
    @Query("SELECT * FROM document WHERE id BETWEEN :minId AND :maxId")
    suspend fun getAllInRange(minId: Int, maxId: Int): List<DocumentItem>
}
