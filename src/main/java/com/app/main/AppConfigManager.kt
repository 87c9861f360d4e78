package com.app.main

import android.app.Application
import android.content.Context

/**
 * Holds the application context for code that has no Context of its own.
 */
class AppConfigManager private constructor() {

    companion object {
        private lateinit var app: Application
        private val sInstance by lazy { AppConfigManager() }

        fun init(application: Application) {
            app = application
        }

        fun context(): Context = app

        fun getInstance(): AppConfigManager = sInstance
    }
}
