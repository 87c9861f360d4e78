/*
 * Checks, under Robolectric and against a local test server, that a cookie set on the answer to
 * one ApiClient's request travels with a request from a different ApiClient. The server starts
 * once for the class and its keys supply the appkey. AppConfigManager is initialised before each
 * test.
 */
package app.identy.api.service

import androidx.test.core.app.ApplicationProvider
import com.app.main.AppConfigManager
import endpoint.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import testing.keys
import testing.localServer

@RunWith(RobolectricTestRunner::class)
class IdentyServiceTest {

    @Before
    fun init() = AppConfigManager.init(ApplicationProvider.getApplicationContext())

    @Test
    fun cookieFromOneClientIsSentByTheNext() = runBlocking<Unit> {
        // The first call goes through host type 1 and lets the server set its cookie.
        ApiClient(1).getService().getConfig()
        val before = server.cookies().size
        ApiClient(2).getService().listPetsByClass(keys["appkey"]!!, 0, 1, 10)
        // The second call must grow the server's cookie list, and its last entry must start with
        // sid=.
        assertTrue(server.cookies().size > before && server.cookies().last().startsWith("sid="))
    }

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
            // Clears app.host, which ApiClientBase's interceptor uses to redirect every request,
            // so later classes are not sent to the stopped server.
            System.clearProperty("app.host")
        }
    }
}
