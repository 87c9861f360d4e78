/*
 * Walks IdentityViewModel, taken from Koin, through a full sequence: insert a document and a
 * folder, load both, rename the document, nest it in the folder's childrenJson, delete its own
 * row, then query both ids. Every write must report the operation key it was given through
 * keyEvent. The test uses fileSize after the first insert as the new row's id.
 */
package com.app.viewmodel

import appkit.db.core.DocumentItem
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class IdentityViewModelTest {
    private val vm by lazy { GlobalContext.get().get<IdentityViewModel>() }

    private fun key(): String? {
        // Waits until keyEvent has been set at least once, then returns its current value.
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
        // Two rows are expected: the document and the folder.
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
        // The folder keeps the renamed copy in its childrenJson, even though the document's own
        // row was deleted.
        assertTrue(vm.currentPhoto.value!!.childrenJson!!.contains("renamed"))
        vm.queryFile(doc.id)
        idleUntil { vm.currentPhoto.isInitialized }
        // The deleted row's id must now give no document.
        assertNull(vm.currentPhoto.value)
    }
}
