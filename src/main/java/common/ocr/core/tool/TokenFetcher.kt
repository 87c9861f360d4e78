package common.ocr.core.tool

import android.content.Context
import app.common.util.PrefsUtil
import endpoint.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Gets an access token of the recognition service (host 3) for the stored baidu_ak / baidu_sk. */
object TokenFetcher {
    /** The last token issued; OcrUtils sends it. */
    var token: String? = null

    interface Callback {
        fun onSuccess(s: String?)
        fun onError(s: String?)
    }

    /** Answers on the main thread: the token, or the service's error description. */
    fun launch(context: Context, license: String?, type: Int, callback: Callback) {
        // Starts on Main so both callbacks run on the main thread; only the request moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            val answer = try {
                withContext(Dispatchers.IO) {
                    // An answer that is not a map fails the cast and is handled like a failed
                    // call.
                    ApiClient(3).getService().requestToken(
                        mapOf("grant_type" to "client_credentials", "client_id" to PrefsUtil.getString("baidu_ak"),
                            "client_secret" to PrefsUtil.getString("baidu_sk"))
                    ) as Map<*, *>
                }
            } catch (e: Exception) {
                // A failed call becomes an answer with only error_description, so onError gets the
                // exception's text.
                mapOf("error_description" to e.toString())
            }
            // Every call overwrites token; an error resets it to null, and Retrofit then leaves
            // access_token out of the recognition request.
            token = answer["access_token"] as String?
            if (token != null) callback.onSuccess(token) else callback.onError(answer["error_description"] as String?)
        }
    }
}
