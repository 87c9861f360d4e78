package app.util.common

import android.os.Environment
import java.io.File

/** The folder exported documents go to. */
object FileDirUtil {
    /**
     * The folder may not exist yet; this does not create it.
     */
    fun getPath(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
}
