/*
 * Builds a Koin module that registers the identity service, the local, remote and cache
 * components, and the repository, each as a singleton.
 */
package app.di.module

import app.data.api.AppCache
import app.data.api.AppLocal
import app.data.api.AppRemote
import app.data.api.AppRepository
import app.identy.api.service.IdentyService
import org.koin.core.module.Module
import org.koin.dsl.module

fun provideAppModule(): Module {
    val modules = module {
        single { IdentyService() }
        single { AppLocal() }
        single { AppRemote() }
        // The explicit AppRepository type is the key lookups resolve by; ModuleSingleFactory
        // builds the instance.
        single<AppRepository>(definition = ModuleSingleFactory)
        single { AppCache() }
    }

    return modules
}
