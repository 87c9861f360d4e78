/*
 * Room database at version 1 that holds the document table, built once for each app context.
 */
package appkit.db.core

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.app.main.AppConfigManager
import java.util.WeakHashMap

@Database(entities = [DocumentItem::class], version = 1, exportSchema = false)
abstract class DocumentDatabase : RoomDatabase() {
    abstract fun documentDao(): DocumentDao

    companion object {
        // One database per application object.
        private val instances = WeakHashMap<Context, DocumentDatabase>()

        /**
         * Synchronized so two threads cannot build two databases for the same context.
         */
        @Synchronized
        fun getInstance(): DocumentDatabase = instances.getOrPut(AppConfigManager.context()) {
            // Opens "document.db" with no migrations added.
            Room.databaseBuilder(AppConfigManager.context(), DocumentDatabase::class.java, "document.db").build()
        }
    }
}
