/*
 * Hosts PetListFragment in a bare FragmentActivity against a local server that is started before
 * each test and stopped after it. Setup waits until 20 names are on screen. The names, refresh and
 * loadMoreOn getters re-read the fragment's views on every use, and loadMoreOn reads
 * SmartRefreshLayout's private load-more flag through reflection. Expected lists come straight
 * from the API client, so each test compares the screen with what the server returns for the same
 * type.
 */
package com.eldezo.wgxtwgxh.pet

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.util.PrefsUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zs.scan.turing.R
import endpoint.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.LocalServer
import testing.localServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetListFragmentTest {
    private lateinit var server: LocalServer
    private lateinit var activity: FragmentActivity
    private val fragment = PetListFragment()
    private val names get() = (fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).adapter as PetAdapter).data.map { it.name }
    private val refresh get() = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    /**
     * Reads the private field mEnableLoadMore by name, so renaming that field in the library
     * breaks every check built on it.
     */
    private val loadMoreOn get() = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }.getBoolean(refresh)

    @Before
    fun start() {
        server = localServer()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil { names.size == 20 }
    }

    @After
    fun stop() = server.stop()

    /**
     * Advances the main looper 50 ms at a time, then sleeps 20 ms so network threads can finish.
     * After tries rounds it returns without failing and leaves the next assertion to fail. The
     * default of 100 tries covers 5 s of looper time.
     */
    private fun waitUntil(tries: Int = 100, done: () -> Boolean) {
        for (i in 0 until tries) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Calls the service directly with the stored app key, passing 1 and size; runBlocking waits
     * for the suspending call. Type 1 is what the first show loads, and type 0 is what rb_gg
     * switches to.
     */
    private fun serverNames(type: Int, size: Int) = runBlocking {
        ApiClient(2).getService().listPetsByClass(PrefsUtil.getString("appkey"), type, 1, size).result!!.list.map { it.name }
    }

    @Test
    fun firstShowLoadsCatPagesOneAndTwo() {
        assertEquals(serverNames(1, 20), names)
        // The 20 names must be distinct, so the two loaded pages do not overlap.
        assertEquals(20, names.toSet().size)
    }

    @Test
    fun switchingTypeShowsDogs() {
        fragment.requireView().findViewById<RadioButton>(R.id.rb_gg).performClick()
        val dogs = serverNames(0, 50)
        waitUntil { names == dogs }
        assertEquals(dogs, names)
        // The dog list arrives whole in one request, so load-more must be off afterwards.
        assertFalse(loadMoreOn)
    }

    @Test
    fun loadMoreAppendsAndStopsAtTotal() {
        assertTrue(loadMoreOn)
        refresh.autoLoadMore()
        // The list holds 28 cats in all. After the next load appends the rest, load-more must
        // switch off.
        waitUntil { names.size == 28 && !loadMoreOn }
        assertEquals(serverNames(1, 50), names)
        assertFalse(loadMoreOn)
    }

    @Test
    fun tappingPetOpensItsDetail() {
        // Position 1 rather than 0 is tapped, so the petName extra must belong to the tapped row
        // and not just the first.
        fragment.requireView().findViewById<RecyclerView>(R.id.rv_pet_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(names[1], intent.getStringExtra("petName"))
        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.tvPetName).text.isNotEmpty() }
        assertEquals(names[1], detail.findViewById<TextView>(R.id.tvPetName).text)
        assertTrue(detail.findViewById<TextView>(R.id.tvPetDesc).text.isNotEmpty())
    }

    @Test
    fun unknownNameToasts() {
        val intent = Intent(activity, PetDetailActivity::class.java).putExtra("petName", "no-such-pet")
        Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no-such-pet"))
    }

    @Test
    fun serverDownKeepsListAndToasts() {
        val before = names
        server.stop()
        // With the server already stopped, clearing the active network info makes the app see no
        // connection.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        refresh.autoRefresh()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        // A condition that never holds runs all 10 rounds, so any later toast has time to appear
        // before the latest one is checked.
        waitUntil(10) { false }
        assertEquals("当前网络错误，请检查网络", ShadowToast.getTextOfLatestToast())
        // The failed refresh must leave the earlier names in place.
        assertEquals(before, names)
    }
}
