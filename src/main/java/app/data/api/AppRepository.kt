/*
 * Forwards recognition and feedback requests to IdentyService and document reads and writes to
 * DocumentDao, returning their results unchanged. The companion uploads an editor's pages with a
 * watermark over a synchronous Retrofit call and reports the outcome through a seven-argument
 * callback.
 */
package app.data.api

import android.app.Activity
import app.identy.api.service.IdentyService
import appkit.db.core.DocumentDatabase
import appkit.db.core.DocumentItem
import com.app.bean.FeedbackRequest
import com.common.net.ApiResponse
import com.eldezo.wgxtwgxh.camera.FileOperationResult
import com.eldezo.wgxtwgxh.camera.PhotoEditActivity
import com.photoscan.bean.Photo
import common.image.util.BitmapUtils
import endpoint.ApiClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.File
import java.util.HashMap
import kotlin.concurrent.thread

/**
 * Network calls go through the service; document calls go to the Room database (Room runs them off
 * the main thread).
 */
class AppRepository(private val service: IdentyService) {
    /**
     * Looked up on every use; DocumentDatabase.getInstance hands back the cached database for the
     * app context.
     */
    private val dao get() = DocumentDatabase.getInstance().documentDao()

    suspend fun getFeedback(request: FeedbackRequest) = service.feedback(request)
    suspend fun redWine(token: String, body: HashMap<String, String>) = service.redWine(token, body)
    suspend fun carQuality(token: String, body: HashMap<String, String>) = service.carQuality(token, body)
    suspend fun locationIdenty(token: String, body: HashMap<String, String>) = service.locationIdenty(token, body)
    suspend fun carIdenty(token: String, body: HashMap<String, String>) = service.carIdenty(token, body)
    suspend fun sealIdenty(token: String, body: HashMap<String, String>) = service.sealIdenty(token, body)
    suspend fun businessLicense(token: String, body: HashMap<String, String>) = service.businessLicense(token, body)

    /**
     * Returns the row id Room generated for the new item.
     */
    suspend fun insertFile(item: DocumentItem) = dao.insert(item)
    suspend fun updateFile(item: DocumentItem) = dao.update(item)
    suspend fun deleteFile(item: DocumentItem) = dao.delete(item)
    /**
     * Gives null when no row has that id.
     */
    suspend fun queryFile(id: Int) = dao.queryById(id)
    suspend fun getAll() = dao.getAll()
    suspend fun getFileNames() = dao.getFileNames()
    /**
     * Both bounds are inclusive, because the DAO uses BETWEEN.
     */
    suspend fun getAllInRange(minId: Int, maxId: Int) = dao.getAllInRange(minId, maxId)

    /** The editor's watermark upload (upload server on host 1). */
    companion object {
        // Retrofit sends one "image" form field for each string in the list.
        interface UploadApi {
            @FormUrlEncoded
            @POST("upload")
            fun upload(@Field("image") images: List<String>, @Field("watermark") watermark: String): Call<ApiResponse<List<String>>>
        }

        // Runs the task at once on the caller's thread.
        fun execute(task: () -> Unit) = task()

        // Starts a new thread for each call.
        fun runOnIo(block: () -> Unit) {
            thread(block = block)
        }

        /**
         * Sends every page with the watermark; [callback] gets (result, status, -, index of the last page, -, -, -):
         * status 4 with [folderPath, watermark, urls...], or status 0 with a FileOperationResult.
         */
        fun uploadPhoto(activity: Activity, photo: Photo, uploadType: Int, watermark: String, type: String?,
                        callback: (Any?, Int, Any?, Int, Any?, Any?, Any?) -> Unit) {
            val answer = try {
                // execute() blocks until the server answers, so this must run off the main thread;
                // any exception becomes a null answer and goes down the failure path.
                ApiClient(1).createService(UploadApi::class.java, 1).upload(photo.paths!!.map { BitmapUtils.toBase64(it) }, watermark).execute().body()
            } catch (e: Exception) {
                null
            }
            // With three pages and urls [u1, u2, u3] the callback gets [folderPath, watermark, u1,
            // u2, u3], status 4 and index 2. Otherwise it gets the server message, or the built-in
            // fallback text, with status 0.
            if (answer?.code == 200) callback(arrayListOf(photo.folderPath ?: "", watermark).apply { addAll(answer.data) }, 4, null, photo.paths!!.size - 1, null, null, null)
            else callback(FileOperationResult(answer?.message ?: "上传失败"), 0, null, photo.paths!!.size - 1, null, null, null)
        }

        fun refreshPage(activity: PhotoEditActivity, photo: Photo) {
            // Only stores photo as the activity's resultPhoto.
            activity.resultPhoto = photo
        }

        /** Nothing saves pages behind the editor's back, so there is nothing to report. */
        fun observeSavedImages(listener: (File) -> Unit) {}
    }
}

class AppLocal

class AppRemote

class AppCache
