/*
 * Registers with Koin how to build ChatDetailViewModel, with its repositories, stores and managers
 * taken from the application's core component and the application's realtime service passed last.
 */
package com.landatro.ombroamigo.feature.chat.detail

import chat.ChatDetailViewModel
import com.landatro.ombroamigo.OmbroApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The androidx chat screen's view model, on the program's repositories. */
val chatDetailModule = module {
    viewModel {
        // The component is read inside the lambda, so each view model creation asks the
        // application at that moment, not when the module is declared.
        val component = OmbroApplication.instance.coreComponent
        ChatDetailViewModel(
            component.chatRepository(),
            component.serverRepository(),
            component.userAccountManager(),
            component.sessionStore(),
            component.notificationManager(),
            component.blockRepository(),
            component.configDataManager(),
            OmbroApplication.instance.realtimeService
        )
    }
}
