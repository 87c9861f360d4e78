package toolkit.file.storage

import android.content.Context
import java.io.File

/**
 * Files the app writes (captured, picked, cropped and filtered pages) live in its files folder; a name
 * already taken there (two copies in one millisecond) gets a number, so no file overwrites another.
 */
object FileUtil {
    /**
     * Tries the name, then name_1, name_2 and so on: "a.jpg" taken gives "a_1.jpg"; a dotless
     * "scan" gives "scan_1.scan".
     */
    fun create(context: Context, fileName: String): File = generateSequence(0) { it + 1 }
        .map { File(context.filesDir, if (it == 0) fileName else "${fileName.substringBeforeLast('.')}_$it.${fileName.substringAfterLast('.')}") }
        .first { !it.exists() }
}
