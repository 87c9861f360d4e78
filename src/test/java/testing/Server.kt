package testing

import com.google.gson.Gson
import server.LocalServer
import java.net.URL

/** Starts the local server on a free port and points the app at it (`app.host`). */
fun localServer(): LocalServer = LocalServer.start(0).also { System.setProperty("app.host", it.url()) }

/** The keys the server hands out (appkey, baidu_ak, baidu_sk...). */
@Suppress("UNCHECKED_CAST")
fun LocalServer.keys() = Gson().fromJson(URL(url() + "keys").readText(), Map::class.java) as Map<String, String>
