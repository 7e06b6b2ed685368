/*
 * Registers with Koin the request screens' view models, a presenter built anew on each injection,
 * and four repositories kept as single instances, all wired from the application's core component.
 */
package com.landatro.ombroamigo.feature.chat.requests

import com.landatro.ombroamigo.OmbroApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsViewModel
import presenter.ChatRequestsPresenter
import repository.ReadRepository
import repository.SessionRepository
import repository.SettingsRepository
import repository.TokenRepository
import ui.NotificationViewModel

/**
 * A getter, so each definition reads the core component when it runs rather than when this file
 * loads.
 */
private val core get() = OmbroApplication.instance.coreComponent

/** The chat requests, testimony requests and newer notification screens, and the push service. */
val requestsModule = module {
    viewModel { ChatRequestsViewModel(androidContext(), core.serverRepository(), core.sessionStore()) }
    // factory, not viewModel: each injection gets a new presenter.
    factory { ChatRequestsPresenter(core.serverRepository(), core.sessionStore()) }
    viewModel { TestimonyRequestsViewModel(core.serverRepository(), core.sessionStore()) }
    viewModel { NotificationViewModel(core.serverRepository(), core.sessionStore()) }
    single { TokenRepository(core.userAccountManager()) }
    single { SettingsRepository(core.configDataManager()) }
    single { SessionRepository(core.userAccountManager()) }
    single { ReadRepository(core.adviceRepository(), core.chatRepository()) }
}
