/*
 * A Room database with a single NoteBean table, served through getInstance, which builds "note.db"
 * once per context from AppConfigManager and caches it.
 */
package com.notebook.app.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.main.core.database.note.NoteBean
import app.main.core.database.note.NoteDao
import com.app.main.AppConfigManager
import java.util.WeakHashMap

/**
 * Version 1, with no schema file exported.
 */
@Database(entities = [NoteBean::class], version = 1, exportSchema = false)
abstract class NoteDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao

    companion object {
        // One database per application object.
        private val instances = WeakHashMap<Context, NoteDatabase>()

        @Synchronized
        fun getInstance(): NoteDatabase = instances.getOrPut(AppConfigManager.context()) {
            Room.databaseBuilder(AppConfigManager.context(), NoteDatabase::class.java, "note.db").build()
        }
    }
}
