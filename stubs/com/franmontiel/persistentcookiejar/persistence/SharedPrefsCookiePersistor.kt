// Replacement for PersistentCookieJar's persistor (not served): keeps persistent cookies in
// SharedPreferences as their Set-Cookie text with the URL they came from.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    private fun key(cookie: Cookie) =
        (if (cookie.secure()) "https" else "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name()

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        HttpUrl.parse(key.substringBefore('|'))?.let { Cookie.parse(it, value as String) }
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.putString(key(it), it.toString()) }
        editor.commit()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(key(it)) }
        editor.commit()
    }
}
