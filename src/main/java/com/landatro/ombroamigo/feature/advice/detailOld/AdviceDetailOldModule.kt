package com.landatro.ombroamigo.feature.advice.detailOld

import com.landatro.ombroamigo.OmbroApplication
import org.koin.dsl.module
import presentation.AdviceDetailPresenter

/** The older advice detail screen's presenter, over the program's own AdvicePresenter. */
val adviceDetailOldModule = module {
    factory {
        val component = OmbroApplication.instance.coreComponent
        AdviceDetailPresenter(component.adviceDetailPresenter(), component.chatRepository())
    }
}
