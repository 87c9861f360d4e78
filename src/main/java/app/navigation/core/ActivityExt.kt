package app.navigation.core

import android.app.Activity
import android.view.View
import kotlin.concurrent.thread

/** A gate with nothing to check: runs [block]. */
fun Activity.showDialog(block: () -> Unit) = block()

/** Ad slots stay empty and hidden. */
fun Activity.attachToContainer(container: View) = ActivityNavigator.showAd(this, container)

/**
 * Same as attachToContainer: the container is hidden.
 */
fun Activity.showBanner(container: View) = ActivityNavigator.showAd(this, container)

/**
 * Same as attachToContainer: the container is hidden.
 */
fun Activity.show(container: View) = ActivityNavigator.showAd(this, container)

/** Runs [block] on a background thread. */
fun Activity.launch(block: () -> Unit) {
    // A new thread per call; block must not touch views directly.
    thread(block = block)
}

/** Runs [block] once the storage permissions are granted. */
fun Activity.requestPermissions(block: () -> Unit) =
    ActivityNavigator.requestPermission(this, ActivityNavigator.getStoragePermissions(), 1, block)
