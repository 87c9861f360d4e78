/*
 * Drives MainActivity under Robolectric. It taps the bottom tabs and checks which tab fragments
 * are shown, which instances are reused and how the labels are coloured. It also checks the
 * two-press back exit. A local server runs for the whole class.
 */
package com.app.ui

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.zs.scan.turing.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.LocalServer
import testing.localServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Built and set up on first use; JUnit makes a new test instance per test, so each test gets a
     * fresh activity.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun tap(id: Int) {
        main.findViewById<LinearLayout>(id).performClick()
        // Runs the main looper's queued work, so the fragment transactions started by the click
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tabsSwitchAndKeepTheirFragments() {
        // The list ends on ll_one, so every tab is visited once and the first tab is shown last.
        val tabs = listOf(R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_five, R.id.ll_one)
        tabs.forEach { tap(it) }
        val fragments = listOf(main.tabTwoFragment, main.tabThreeFragment, main.tabFourFragment, main.tabFiveFragment, main.tabOneFragment)
        // Only tab one may be visible after the full round; the !! also requires every tab's
        // fragment to exist.
        assertEquals(listOf(main.tabOneFragment), fragments.filter { !it!!.isHidden })
        tap(R.id.ll_three)
        // Revisiting a tab must show its existing fragment instance rather than a newly created
        // one.
        assertSame(fragments[1], main.tabThreeFragment)
        assertEquals(listOf(main.tabThreeFragment), fragments.filter { !it!!.isHidden })
        // The selected tab's label takes tab_text_selected, while the others go back to
        // tab_text_normal.
        assertEquals(main.getColor(R.color.tab_text_selected), main.findViewById<TextView>(R.id.tv_three).currentTextColor)
        assertEquals(main.getColor(R.color.tab_text_normal), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
    }

    @Test
    fun oneBackToastsTwoExit() {
        // The first back press only shows the toast and keeps the activity; the second finishes
        // it.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    companion object {
        lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun start() {
            server = localServer()
        }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }
}
