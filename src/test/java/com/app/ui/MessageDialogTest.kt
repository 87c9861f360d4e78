/*
 * Shows a MessageDialog inside a fresh FragmentActivity. It checks that tvMessage displays the
 * string whose resource id was set in messageResId.
 */
package com.app.ui

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageDialogTest {

    private fun shownText(dialog: MessageDialog): CharSequence {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, "message")
        // Idling the main looper lets the show transaction commit, so requireView has a view to
        // return.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView().findViewById<TextView>(R.id.tvMessage).text
    }

    @Test
    fun showsGivenMessage() {
        assertEquals("文档扫描", shownText(MessageDialog().apply { messageResId = R.string.app_name }))
    }
}
