/*
 * Stores a URL under privacy_agreement and taps the privacy row of SettingActivity. It then opens
 * the WebActivity that was started and checks both the page title and that the WebView loaded the
 * stored URL.
 */
package com.browser.web.page

import android.webkit.WebView
import android.widget.TextView
import app.common.util.PrefsUtil
import com.obmeren.app.documents.SettingActivity
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun agreementRowLoadsThePageStoredUnderItsKey() {
        PrefsUtil.save("privacy_agreement", "http://127.0.0.1/protocol/1.html")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<TextView>(R.id.tv_privacy).performClick()
        // The WebActivity is built from the intent SettingActivity started, so the extras the row
        // put there decide the title and the page.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("http://127.0.0.1/protocol/1.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
