/*
 * Shows a web page under a top bar titled from the "title" extra. The back arrow and the system
 * back key walk back through the page history before closing the screen.
 */
package com.browser.web.page

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R

/** Shows a page; extras "url", "title", "type" (1: "url" names the prefs key of the page, unless it is a URL itself). */
class WebActivity : BaseActivity() {
    private lateinit var webView: WebView

    override fun getLayoutId() = R.layout.activity_web

    override fun initView() {
        TopBarHelper.setup(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        val url = intent.getStringExtra("url").orEmpty()
        webView = findViewById(R.id.web_view)
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(if (intent.getIntExtra("type", 0) == 1 && !url.startsWith("http")) PrefsUtil.getString(url) else url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
