/*
 * Registers with Koin a view model definition for AdviceDetailViewModel, built from the
 * application core component's repositories plus the realtime service's state stream.
 */
package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.OmbroApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import presentation.AdviceDetailViewModel

/** The advice detail screen's view model, on the app's repositories. */
val adviceDetailModule = module {
    viewModel {
        val core = OmbroApplication.instance.coreComponent
        AdviceDetailViewModel(
            core.adviceRepository(), core.userAccountManager(), core.chatRepository(), core.blockRepository(),
            core.quavirenRepository(), core.translationRepository(), core.configDataManager(),
            OmbroApplication.instance.realtimeService.observeState()
        )
    }
}
