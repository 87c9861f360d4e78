package app.di.module

import app.data.api.AppRepository
import app.identy.api.service.IdentyService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Builds the repository singleton from the service registered in the same module.
object ModuleSingleFactory : (Scope, DefinitionParameters) -> AppRepository {
    override fun invoke(scope: Scope, it: DefinitionParameters): AppRepository {
        // Resolution is lazy, so the IdentyService definition must be registered in the resolving
        // scope before the repository is first requested, or Koin throws.
        return AppRepository(scope.get(clazz = IdentyService::class, qualifier = null, parameters = null))
    }
}
