package com.app.viewmodel

import appkit.db.core.DocumentItem
import com.google.gson.Gson
import endpoint.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import server.LocalServer
import testing.idleUntil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class IdentityViewModelTest {
    private val vm by lazy { GlobalContext.get().get<IdentityViewModel>() }

    private fun key(): String? {
        idleUntil { vm.keyEvent.isInitialized }
        return vm.keyEvent.value
    }

    @Test
    fun documentInsertedRenamedNestedQueriedAndDeleted() {
        val doc = DocumentItem().apply { name = "scan"; imagesJson = "[\"a.jpg\"]" }
        vm.insertFile(doc, "save_id_insert")
        idleUntil { vm.fileSize.isInitialized }
        doc.id = vm.fileSize.value!!.toInt()
        vm.insertFile(DocumentItem().apply { name = "folder"; isFolder = true }, "dialog_insert")
        assertEquals("dialog_insert", key())
        vm.loadPhotos()
        idleUntil { vm.photoList.value?.size == 2 }
        val folder = vm.photoList.value!!.first { it.isFolder }

        doc.name = "renamed"
        vm.updateFile(doc, "renmae_fifle")
        assertEquals("renmae_fifle", key())
        folder.childrenJson = Gson().toJson(listOf(doc.apply { level = 1 }))
        vm.updateFile(folder, "dialog_update")
        assertEquals("dialog_update", key())
        vm.deleteFile(doc, "delete_fifle")
        assertEquals("delete_fifle", key())

        vm.queryFile(folder.id)
        idleUntil { vm.currentPhoto.isInitialized }
        assertTrue(vm.currentPhoto.value!!.childrenJson!!.contains("renamed"))
        vm.queryFile(doc.id)
        idleUntil { vm.currentPhoto.isInitialized }
        assertNull(vm.currentPhoto.value)
    }

    @Test
    fun recognitionPostsTheServersAnswer() {
        val server = LocalServer.start(0)
        try {
            System.setProperty("app.host", server.url())
            val keys = Gson().fromJson(URL(server.url() + "keys").readText(), Map::class.java)
            val query = mapOf("grant_type" to "client_credentials", "client_id" to keys["baidu_ak"]!!, "client_secret" to keys["baidu_sk"]!!)
            val token = runBlocking { ApiClient(3).getService().requestToken(query) as Map<*, *> }["access_token"] as String
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }
            vm.redWine(token, hashMapOf("image" to Base64.getEncoder().encodeToString(png.toByteArray())))
            idleUntil { vm.redWineResult.isInitialized }
            assertTrue(vm.redWineResult.value!!.result!!.wineNameCn!!.endsWith("wine 40x20"))
        } finally {
            System.clearProperty("app.host")
            server.stop()
        }
    }
}
