package app.main.core.database.note

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room maps this class to the "note" table; each var property becomes a column.
 */
@Entity(tableName = "note")
class NoteBean {
    /**
     * An id of 0 on insert makes Room assign the next one.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0 // 确保使用 var 关键字

    /**
     * The pinned property reads and writes this column.
     */
    var isTop: Boolean = false // 确保使用 var 关键字

    var title: String = "" // 保持 var 关键字

    var content: String = "" // 保持 var 关键字

    var subtitle: String = ""

    // Saved as yyyy-MM-dd HH:mm:ss; NoteStore sorts on it.
    var date: String? = null

    // The notes screen's name for isTop.
    var pinned: Boolean
        get() = isTop
        set(value) {
            isTop = value
        }
}
