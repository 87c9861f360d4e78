/*
 * Checks HomeFragment's tiles. Before consent a tap starts nothing and a dialog shows. After the
 * agreement flag is set, each tile must start its screen with the right extras. home is created
 * lazily, with its own host activity, on first use.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.policy.consent.PrivacyAgreement
import com.browser.web.page.WebActivity
import com.eldezo.wgxtwgxh.camera.ComicCameraActivity
import com.obmeren.app.documents.SettingActivity
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val home by lazy {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        HomeFragment().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    /**
     * nextStartedActivity consumes the intent, so each tap returns only what its own click
     * started, or null.
     */
    private fun tap(id: Int) = shadowOf(home.requireActivity()).run {
        home.requireView().findViewById<View>(id).performClick()
        nextStartedActivity
    }

    @Test
    fun tilesWaitForConsent() {
        assertNull(tap(R.id.ll_wdsm))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun eachTileOpensItsScreen() {
        // The flag is set directly, which skips the consent dialog for this test.
        PrivacyAgreement.isAgreementAccepted = true
        // The five camera tiles all open ComicCameraActivity and differ only in contentType. The
        // -1 default makes a missing extra fail.
        mapOf(R.id.ll_wdsm to 0, R.id.ll_yzsb to 10, R.id.ll_yyzz to 11, R.id.ll_tjsy to 12, R.id.ll_dbsb to 8).forEach { (id, type) ->
            val camera = tap(id)
            assertEquals(ComicCameraActivity::class.java.name, camera.component!!.className)
            assertEquals(type, camera.getIntExtra("contentType", -1))
        }
        assertEquals(GszhActivity::class.java.name, tap(R.id.ll_gszh).component!!.className)
        assertEquals(SettingActivity::class.java.name, tap(R.id.tv_setting).component!!.className)
        // The record link must open WebActivity with a fixed url extra.
        val record = tap(R.id.tv_ba)
        assertEquals(WebActivity::class.java.name, record.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", record.getStringExtra("url"))
        // The fl_a_c container must stay hidden.
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.fl_a_c).visibility)
    }
}
