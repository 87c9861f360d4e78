package app.identy.api.service

import androidx.test.core.app.ApplicationProvider
import com.app.bean.FeedbackRequest
import com.app.main.AppConfigManager
import com.core.data.result.Result
import com.google.gson.Gson
import endpoint.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class IdentyServiceTest {

    @Before
    fun init() = AppConfigManager.init(ApplicationProvider.getApplicationContext())

    @Test
    fun feedbackIsStoredAndEmptyOneIsAnError() = runBlocking<Unit> {
        val request = FeedbackRequest().apply { content = "slow export"; contactInformation = "13800000000" }
        assertTrue(IdentyService().feedback(request) is Result.Success)
        assertTrue(server.feedbacks().last().contains("slow export"))
        assertTrue(IdentyService().feedback(FeedbackRequest()) is Result.Error)
    }

    @Test
    fun configListsTheProtocols() = runBlocking<Unit> {
        val protocols = ApiClient(1).getService().getConfig().data
        assertTrue(protocols.isNotEmpty())
        assertTrue(protocols.all { it.protocolUrl!!.startsWith(server.url()) })
    }

    @Test
    fun petsArePagedByTypeAndFoundByName() = runBlocking<Unit> {
        val api = ApiClient(2).getService()
        val page1 = api.listPetsByClass(keys["appkey"]!!, 1, 1, 10).result!!
        val page2 = api.listPetsByClass(keys["appkey"]!!, 1, 2, 10).result!!
        assertEquals(10, page1.list.size)
        assertTrue(page1.list.all { it.type == 1 } && page1.list.intersect(page2.list.toSet()).isEmpty())
        assertEquals(page2.list[0].name, api.queryPetByName(keys["appkey"]!!, page2.list[0].name).result!!.name)
    }

    @Test
    fun recognitionNeedsTheServersToken() = runBlocking<Unit> {
        val token = (ApiClient(3).getService().requestToken(
            mapOf("grant_type" to "client_credentials", "client_id" to keys["baidu_ak"]!!, "client_secret" to keys["baidu_sk"]!!)
        ) as Map<*, *>)["access_token"] as String
        val body = hashMapOf("image" to jpeg(64, 48))
        val service = IdentyService()
        val landmark = (service.locationIdenty(token, body) as Result.Success).data
        assertTrue(landmark.result!!.landmark!!.contains("64x48"))
        assertEquals(null, (service.sealIdenty(token, body) as Result.Success).data.error_code)
        assertTrue((service.carIdenty(token, body) as Result.Success).data.result!!.isNotEmpty())
        assertEquals(null, (service.businessLicense(token, body) as Result.Success).data.error_code)
        assertEquals(null, (service.redWine(token, body) as Result.Success).data.error_code)
        assertEquals(null, (service.carQuality(token, body) as Result.Success).data.error_code)
        assertEquals(110, (service.carQuality("forged", body) as Result.Success).data.error_code)
    }

    @Test
    fun cookieFromOneClientIsSentByTheNext() = runBlocking<Unit> {
        ApiClient(1).getService().getConfig()
        val before = server.cookies().size
        ApiClient(2).getService().listPetsByClass(keys["appkey"]!!, 0, 1, 10)
        assertTrue(server.cookies().size > before && server.cookies().last().startsWith("sid="))
    }

    private fun jpeg(width: Int, height: Int): String {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    companion object {
        lateinit var server: LocalServer
        lateinit var keys: Map<String, String>

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start(0)
            System.setProperty("app.host", server.url())
            @Suppress("UNCHECKED_CAST")
            keys = Gson().fromJson(URL(server.url() + "keys").readText(), Map::class.java) as Map<String, String>
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty("app.host")
        }
    }
}
