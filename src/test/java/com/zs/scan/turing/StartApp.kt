package com.zs.scan.turing

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testing.localServer
import java.io.File
import java.time.Duration

/** The start command (README): launches the app from its launcher intent against the local server, agrees, and shows the main screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun start(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // Idles after setup so work the activity posted while starting has run.
        return Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view gives no text, and neither do its children.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun run() {
        val server = localServer()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val agreement = ShadowDialog.getLatestDialog()
        println("${splash.javaClass.simpleName} shows the agreement: " + texts(agreement.window!!.decorView))
        agreement.findViewById<View>(R.id.iv_agree).performClick()
        // Moves the paused clock past the splash delay; SplashActivityTest pins the main screen's
        // start at 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val main = start(shadowOf(splash).nextStartedActivity)
        println("Activity: " + main.javaClass.name)
        println("Shows: " + texts(main.window.decorView))
        val screen = main.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must have been laid
        // out; drawing real pixels needs the NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + png.absolutePath)
        server.stop()
    }
}
