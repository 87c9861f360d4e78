package common.ocr.core.tool

import android.content.Context
import common.image.util.BitmapUtils
import endpoint.ApiClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.concurrent.Executors

/** General text recognition of one image file with TokenFetcher's token. */
object OcrUtils {
    interface Api {
        @FormUrlEncoded
        @POST("rest/2.0/ocr/v1/general_basic")
        fun general(@Query("access_token") token: String?, @Field("image") image: String): Call<ResponseBody>
    }

    /**
     * One daemon thread runs requests in order and does not keep the process alive.
     */
    private val pages = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

    /**
     * Calls [callback] once, on the one recognition thread, with the answer's JSON (null when the call
     * fails); images are recognized one at a time in the order asked, so answers come in that order.
     */
    fun recognize(context: Context, path: String, callback: (String?) -> Unit) {
        pages.execute {
            callback(try {
                // Retrofit gives no body for a non-success status, so the callback then also gets
                // null.
                ApiClient(3).createService(Api::class.java, 3).general(TokenFetcher.token, BitmapUtils.toBase64(path)).execute().body()?.string()
            } catch (e: Exception) {
                null
            })
        }
    }
}
