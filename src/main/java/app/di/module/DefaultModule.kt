package app.di.module

import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.IdentityViewModel
import com.app.viewmodel.InstallAppViewModel
import com.app.viewmodel.MainViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * A getter, so every read of DefaultModule yields a new lambda; applying it twice to the same
 * receiver hands each definition over twice.
 */
val DefaultModule: (Module) -> Unit get() {
    return {
        //Defines IdentityViewModel
        // Each view model is built with the repository singleton of provideAppModule().
        it.viewModel { IdentityViewModel(get()) }

        //Defines FeedbackViewModel
        it.viewModel { FeedbackViewModel(get()) }

        //Defines InstallAppViewModel
        it.viewModel { InstallAppViewModel(get()) }

        //Defines MainViewModel
        it.viewModel { MainViewModel(get()) }

        // Makes the lambda's last expression Unit, matching the declared type whatever the
        // preceding call returns.
        Unit
    }
}
