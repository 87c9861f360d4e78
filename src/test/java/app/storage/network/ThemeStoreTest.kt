/*
 * Checks that getTheme returns R.style.AppTheme while nothing is stored. After an Int is stored
 * under "theme" in the default MMKV, it must return that stored style instead.
 */
package app.storage.network

import androidx.test.core.app.ApplicationProvider
import com.app.main.AppConfigManager
import com.tencent.mmkv.MMKV
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeStoreTest {
    @Test
    fun themeIsAppThemeUntilOneIsStored() {
        AppConfigManager.init(ApplicationProvider.getApplicationContext())
        assertEquals(R.style.AppTheme, getTheme())
        MMKV.defaultMMKV().encode("theme", R.style.ContactDialog)
        assertEquals(R.style.ContactDialog, getTheme())
    }
}
