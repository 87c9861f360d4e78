package app.data.api

import app.identy.api.service.IdentyService
import appkit.db.core.DocumentDatabase
import appkit.db.core.DocumentItem
import com.app.bean.FeedbackRequest
import java.util.HashMap

/**
 * Network calls go through the service; document calls go to the Room database (Room runs them off
 * the main thread).
 */
class AppRepository(private val service: IdentyService) {
    private val dao get() = DocumentDatabase.getInstance().documentDao()

    suspend fun getFeedback(request: FeedbackRequest) = service.feedback(request)
    suspend fun redWine(token: String, body: HashMap<String, String>) = service.redWine(token, body)
    suspend fun carQuality(token: String, body: HashMap<String, String>) = service.carQuality(token, body)
    suspend fun locationIdenty(token: String, body: HashMap<String, String>) = service.locationIdenty(token, body)
    suspend fun carIdenty(token: String, body: HashMap<String, String>) = service.carIdenty(token, body)
    suspend fun sealIdenty(token: String, body: HashMap<String, String>) = service.sealIdenty(token, body)
    suspend fun businessLicense(token: String, body: HashMap<String, String>) = service.businessLicense(token, body)

    suspend fun insertFile(item: DocumentItem) = dao.insert(item)
    suspend fun updateFile(item: DocumentItem) = dao.update(item)
    suspend fun deleteFile(item: DocumentItem) = dao.delete(item)
    suspend fun queryFile(id: Int) = dao.queryById(id)
    suspend fun getAll() = dao.getAll()
    suspend fun getFileNames() = dao.getFileNames()
    suspend fun getAllInRange(minId: Int, maxId: Int) = dao.getAllInRange(minId, maxId)
}

class AppLocal

class AppRemote

class AppCache
