/*
 * Keeps one shared cookie jar, whose cookies sit in an in-memory cache and are saved to
 * SharedPreferences.
 */
package app.storage.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.app.main.AppConfigManager

object CookieJarHolder {
    /**
     * Built on first access of the object, so the context must be available by then.
     */
    val persistor = SharedPrefsCookiePersistor(AppConfigManager.context())
    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
