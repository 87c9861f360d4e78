/*
 * Starts WebActivity with url, title and type extras, so callers need not build the Intent
 * themselves.
 */
package launcher

import android.content.Context
import android.content.Intent

import com.browser.web.page.WebActivity

/**
 * 统一负责打开带 url、title 和 type 参数的页面
 *
 * type: 默认 0，协议页面传 1
 */
object WebActivityLauncher {

    fun open(context: Context, url: String?, title: String?, type: Int = 0) {
        val intent = Intent(context, WebActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
        }
        // Starts the activity from whatever context the caller passes, without adding any intent
        // flags.
        context.startActivity(intent)
    }
}
