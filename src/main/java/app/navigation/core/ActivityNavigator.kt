/*
 * Activity-level plumbing: the screen gates, hiding ad slots, the runtime storage-permission flow,
 * and sharing or opening files through FileProvider URIs and a chooser.
 */
package app.navigation.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/**
 * Screen helpers. The gates (runWithActivity, startEdit, check, confirmThen, performAction) have no
 * condition to check and run their block; ad slots stay empty and hidden.
 */
object ActivityNavigator {

    fun runWithActivity(activity: Activity, block: () -> Unit) = block()
    fun startEdit(activity: Activity, block: () -> Unit) = block()
    fun check(activity: Activity, block: () -> Unit) = block()
    fun confirmThen(activity: Activity, block: () -> Unit) = block()
    fun performAction(activity: Activity, block: () -> Unit) = block()

    fun runOnUi(activity: Activity, block: () -> Unit) = activity.runOnUiThread(block)

    fun refreshView(view: View) = view.invalidate()

    fun showBanner(activity: Activity, container: View, type: Int) = showAd(activity, container)

    fun showAd(activity: Activity, container: View) {
        // Every ad container is hidden; the activity is not used.
        container.visibility = View.GONE
    }

    /**
     * On API 33 and above only READ_MEDIA_IMAGES is asked for; below that, both read and write
     * external storage are asked for.
     */
    fun getStoragePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Runs [block] once every permission is granted, asking for the missing ones first. */
    fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int, block: () -> Unit) {
        // When everything is already granted, block runs at once on the caller's thread; an empty
        // array counts as all granted.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) return block()
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // The activity must be a ComponentActivity, or the cast throws. Registering through the
        // registry directly works after onCreate, and the key is built from requestCode.
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permission$requestCode", ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher?.unregister()
            // If any permission is denied, block never runs and nothing else is called.
            if (granted.values.all { it }) block()
        }
        launcher.launch(permissions)
    }

    fun copy(src: String, dst: String) {
        // An existing file at dst is overwritten.
        File(src).copyTo(File(dst), true)
    }

    /** Offers the files to other apps. */
    fun shareFiles(activity: Activity, files: List<*>?) {
        // A null list shares nothing; every item must be a File or the cast throws.
        val uris = ArrayList(files.orEmpty().map { uri(activity, it as File) })
        start(activity, Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris))
    }

    fun shareText(activity: Activity, text: String) =
        start(activity, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))

    fun openFile(activity: Activity, file: File) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        start(activity, Intent(Intent.ACTION_VIEW).setDataAndType(uri(activity, file), type))
    }

    fun openFiles(activity: Activity, files: List<File>) = shareFiles(activity, files)

    private fun uri(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    private fun start(activity: Activity, intent: Intent) =
        activity.startActivity(Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
}
