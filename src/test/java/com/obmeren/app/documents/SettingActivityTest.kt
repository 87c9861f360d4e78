package com.obmeren.app.documents

import android.widget.EditText
import android.widget.TextView
import com.zs.scan.turing.R
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.LocalServer
import testing.idleUntil
import testing.localServer

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private fun openFeedback(): FeedbackActivity {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<TextView>(R.id.tv_feedback).performClick()
        // The click only records the start on the settings shadow, so the feedback screen is built
        // from that recorded intent to receive the same extras.
        return Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    @Test
    fun feedbackRefusesABadPhoneAndSendsAGoodOne() {
        val feedback = openFeedback()
        feedback.findViewById<TextView>(R.id.rb_gz).performClick()
        feedback.findViewById<EditText>(R.id.et_idea).setText("导出太慢")
        // Eleven digits and still refused: the check is not on length alone.
        feedback.findViewById<EditText>(R.id.et_phone).setText("12345678901")
        feedback.findViewById<TextView>(R.id.tv_commit).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "请输入正确的手机号码" }
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        feedback.findViewById<TextView>(R.id.tv_commit).performClick()
        idleUntil { feedback.isFinishing }
        // The server is shared by the class, so only the last posted feedback is this test's; the
        // chosen type arrives as feedbackType 3.
        assertTrue(server.feedbacks().last().contains("\"feedbackType\":3"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("received"))
    }

    companion object {
        /**
         * Started once for the class; localServer also points app.host at it.
         */
        lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun start() {
            server = localServer()
        }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }
}
