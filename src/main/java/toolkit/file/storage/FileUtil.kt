package toolkit.file.storage

import android.content.Context
import java.io.File

/** Files the app writes (captured, picked, cropped and filtered pages) live in its files folder. */
object FileUtil {
    fun create(context: Context, fileName: String): File = File(context.filesDir, fileName)
}
