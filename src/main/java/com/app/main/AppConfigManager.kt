package com.app.main

import android.app.Application
import android.content.Context
import com.app.bean.ConfigInfoItem
import com.app.bean.ConfigInfoRequest
import endpoint.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds the application context for code that has no Context of its own.
 */
class AppConfigManager private constructor() {

    /** The backend's settings for this app, as last answered by [refreshConfig]. */
    var configInfo: ConfigInfoItem? = null

    /** Asks host 1 for this app's settings and keeps the answer; a failed call keeps the old one. */
    fun refreshConfig() = GlobalScope.launch(Dispatchers.IO) {
        // Any failure, including a call before init, is swallowed by runCatching; a code other
        // than 200 also keeps the previous configInfo.
        runCatching { ApiClient(1).getService().listConfigInfo(ConfigInfoRequest(appSource = app.packageName)) }
            .onSuccess { if (it.code == 200) configInfo = it.data }
    }

    companion object {
        /**
         * Set by init; context() before init throws.
         */
        private lateinit var app: Application
        private val sInstance by lazy { AppConfigManager() }

        fun init(application: Application) {
            app = application
        }

        fun context(): Context = app

        fun getInstance(): AppConfigManager = sInstance
    }
}
