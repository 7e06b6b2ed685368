package com.landatro.ombroamigo.feature.avatar

import app.avatar.AvatarPresenter
import com.landatro.ombroamigo.OmbroApplication
import org.koin.dsl.module

/** The avatar generator's presenter; its billing manager is the one the androidx screens share. */
val avatarModule = module {
    factory {
        val core = OmbroApplication.instance.coreComponent
        AvatarPresenter(core.userAccountManager(), core.configDataManager(), get())
    }
}
