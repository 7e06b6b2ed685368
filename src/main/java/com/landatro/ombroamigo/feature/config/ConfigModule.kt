/*
 * Registers with Koin the two block screens' view models, the settings view model and a settings
 * presenter made anew on each injection, each taking its dependencies from the application's core
 * component.
 */
package com.landatro.ombroamigo.feature.config

import com.landatro.ombroamigo.OmbroApplication
import config.ConfigPresenter
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import settings.ConfigViewModel
import users.BlockUserViewModel
import viewmodel.BlockTextViewModel

/**
 * A getter, read each time a definition runs, not when the module is declared.
 */
private val component get() = OmbroApplication.instance.coreComponent

/** The view models and presenter of the settings screens and the block screens. */
val configModule = module {
    viewModel { BlockTextViewModel(component.blockRepository()) }
    viewModel { BlockUserViewModel(component.blockRepository()) }
    viewModel {
        ConfigViewModel(androidApplication(), component.configDataManager(), component.categoryRepository(), component.userAccountManager(),
                component.serverRepository(), component.sessionStore(), component.preferences())
    }
    factory {
        ConfigPresenter(component.userAccountManager(), component.categoryRepository(), component.serverRepository(),
                component.sessionStore(), component.configDataManager())
    }
}
