package endpoint

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Base of the API clients: builds a Retrofit service for a host type (see [Hosts]). Subclasses add
 * their own OkHttp settings in [configure].
 *
 * The JVM system property `app.host` (e.g. `http://127.0.0.1:8089/`) points every request at this
 * machine: scheme, host and port are replaced, path and query kept. Unset, the code's hosts stand.
 */
open class ApiClientBase {

    /**
     * Runs after the timeouts and host interceptor are added, so interceptors added here see the
     * rewritten URL.
     */
    open fun configure(builder: OkHttpClient.Builder) {}

    fun <T> createService(service: Class<T>, hostType: Int): T {
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // Read on every request, so setting or clearing the property takes effect without
                // building a new service.
                val target = System.getProperty("app.host")?.let { HttpUrl.get(it) }
                if (target == null) chain.proceed(request) else chain.proceed(
                    request.newBuilder().url(
                        request.url().newBuilder().scheme(target.scheme()).host(target.host())
                            .port(target.port()).build()
                    ).build()
                )
            }
        // The base URL still comes from Hosts; the interceptor above only swaps scheme, host and
        // port.
        configure(builder)
        return Retrofit.Builder()
            .baseUrl(Hosts.getHost(hostType))
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
