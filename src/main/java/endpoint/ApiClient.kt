/*
 * Lazily creates one ApiService for the given host type through createService on the first
 * getService call, and gives its HTTP client the shared cookie jar.
 */
package endpoint

import app.storage.network.CookieJarHolder
import okhttp3.OkHttpClient

class ApiClient(hostType: Int) : ApiClientBase() {
    private val serviceHolder = lazy { createService(ApiService::class.java, hostType) }
    fun getService(): ApiService = serviceHolder.value

    override fun configure(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarHolder.cookieJar)
    }
}
