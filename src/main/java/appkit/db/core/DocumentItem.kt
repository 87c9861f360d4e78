package appkit.db.core

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A document or folder. Only level-0 items are rows; a folder keeps its children (up to level 2)
 * as JSON in childrenJson, and a document its image paths as JSON in imagesJson.
 */
@Entity(tableName = "document")
class DocumentItem {
    /**
     * An id of 0 on insert makes Room assign one.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var name: String? = null
    var path: String? = null
    var type: Int = 0
    var category: String? = null
    var isFolder: Boolean = false
    var childrenJson: String? = null
    var imagesJson: String? = null
    var createTime: Long = 0
    var time: Long = 0
    var level: Int = 0
    var parentId: Int = 0

    /**
     * Screen state only; Room neither stores nor reads it.
     */
    @Ignore
    var isSelected: Boolean = false
}
