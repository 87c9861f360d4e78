/*
 * On process start, stores the application in AppConfigManager, installs CallScheduler and starts
 * Koin. It also holds a FilterCacheManager and an activity-keyed map shared by the screens.
 */
package com.eldezo.wgxtwgxh.camera

import android.app.Activity
import android.app.Application
import app.di.module.DefaultModule
import app.di.module.provideAppModule
import app.startup.boot.service.CallScheduler
import com.app.main.AppConfigManager
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class AppApplication : Application() {
    /**
     * A single instance per process, so filter presets outlive any one screen.
     */
    val filterCacheManager = FilterCacheManager()
    val upLoadImager: MutableMap<Activity, Int> = HashMap()

    override fun onCreate() {
        super.onCreate()
        // Runs first, so AppConfigManager.context() already works during the setup calls below.
        AppConfigManager.init(this)
        CallScheduler.install(this)
        // Koin is global: start it only once per process (tests create an Application per test).
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(provideAppModule(), module(moduleDeclaration = DefaultModule)) }
        }
    }
}
