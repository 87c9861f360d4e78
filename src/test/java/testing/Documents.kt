package testing

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import appkit.db.core.DocumentItem
import com.app.main.AppConfigManager
import com.app.viewmodel.IdentityViewModel
import com.google.gson.Gson
import org.koin.core.context.GlobalContext
import java.io.File

/** Documents stored and read back through the app's view model. */
object Documents {
    /**
     * Looked up on each use, so the current Koin context is always the one asked.
     */
    private val vm get() = GlobalContext.get().get<IdentityViewModel>()

    /** A page image of [width] pixels under the app's files. */
    fun image(name: String, width: Int = 20): String = File(AppConfigManager.context().filesDir, "$name.png").apply {
        // Only the width varies; the height is fixed at 30.
        outputStream().use { Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    fun doc(name: String, created: Long = 0, time: Long = 0, id: Int = 0, level: Int = 0, pages: List<String> = listOf(image(name))) =
        DocumentItem().also { it.name = name; it.path = name; it.createTime = created; it.time = time; it.id = id; it.level = level; it.imagesJson = Gson().toJson(pages) }

    fun folder(name: String, id: Int = 0, level: Int = 0, vararg children: DocumentItem) =
        DocumentItem().also { it.name = name; it.path = name; it.isFolder = true; it.id = id; it.level = level; it.childrenJson = Gson().toJson(children) }

    /** Inserts the rows and returns their ids. */
    fun store(vararg items: DocumentItem): List<Int> = items.map { item ->
        val vm = vm
        vm.insertFile(item, "save_id_insert")
        // fileSize carries the inserted row's id here and is set from another thread.
        idleUntil { vm.fileSize.isInitialized }
        vm.fileSize.value!!.toInt()
    }

    fun rows(): List<DocumentItem> {
        val vm = vm
        // photoList is filled from another thread and stays null until the first load.
        vm.loadPhotos()
        idleUntil { vm.photoList.value != null }
        return vm.photoList.value!!
    }

    /** Lays the list out and clicks item [position], or its child view [childId]. */
    fun click(list: RecyclerView, position: Int, childId: Int = 0) {
        // A fixed 1080 by 1920 layout creates holders only for rows that fit, so a later position
        // has no holder and the !! fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (childId == 0) item else item.findViewById<View>(childId)).performClick()
        // Runs the main looper once so work posted by the click has happened.
        idleUntil { true }
    }
}
