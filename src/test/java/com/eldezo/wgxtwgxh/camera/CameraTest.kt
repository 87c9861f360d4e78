/*
 * Base class for the camera tests. A local server runs for the whole class. Before each test, the
 * camera and image-reading permissions are granted, and the server's baidu_ak and baidu_sk keys
 * are stored in PrefsUtil, where TokenFetcher reads them. The helpers build activities from
 * intents, open ComicCameraActivity with a content type and extras, and click views with the main
 * looper idled around each click. They also shoot pages, confirm the latest dialog and take the
 * intents that screens start.
 */
package com.eldezo.wgxtwgxh.camera

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.common.util.PrefsUtil
import com.photoscan.bean.Photo
import com.zs.scan.turing.R
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.LocalServer
import testing.idleUntil
import testing.keys
import testing.localServer
import java.time.Duration

/** Starts the local server, grants camera and album, and drives screens by their controls. */
abstract class CameraTest {
    @Before
    fun grant() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        PrefsUtil.put("baidu_ak", keys["baidu_ak"])
        PrefsUtil.put("baidu_sk", keys["baidu_sk"])
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun camera(type: Int, vararg extras: Pair<String, Any>): ComicCameraActivity = open(ComicCameraActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), ComicCameraActivity::class.java).putExtra("contentType", type).apply {
            // Int values go in as Int extras; any other value is stored as its string form.
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v.toString()) }
        })

    fun click(view: View) {
        // One second of looper time passes before each click, so delayed work posted by earlier
        // steps has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    /**
     * Each shot is a full click, so consecutive shots are at least one simulated second apart.
     */
    fun shoot(camera: ComicCameraActivity, pages: Int) = repeat(pages) { click(camera, R.id.iv_take) }

    /**
     * Defaults to the dialog shown most recently and clicks its tv_confirm.
     */
    fun confirm(dialog: Dialog = ShadowDialog.getLatestDialog()) = click(dialog.findViewById<TextView>(R.id.tv_confirm))

    /** Shoots [pages] pages of [type] and completes: the editor the camera opened. */
    fun editor(type: Int, pages: Int): Pair<ComicCameraActivity, PhotoEditActivity> {
        val camera = camera(type)
        shoot(camera, pages)
        click(camera, R.id.tv_done)
        // The camera opens the editor for a result, and the editor is built from that request
        // intent.
        return camera to open(PhotoEditActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent)
    }

    fun started(activity: Activity): Intent {
        // Waits until the activity has started something, then takes that intent off the queue, so
        // each start is read only once.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Returns the Photo carried under photos; it fails if either the intent or the extra is
     * missing.
     */
    fun photo(intent: Intent?) = intent!!.getParcelableExtra<Photo>("photos")!!

    companion object {
        lateinit var server: LocalServer
        lateinit var keys: Map<String, String>

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = localServer()
            keys = server.keys()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            // Clears app.host, so later classes are no longer redirected to the stopped server.
            System.clearProperty("app.host")
        }
    }
}
