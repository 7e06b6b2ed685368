package com.landatro.ombroamigo.feature.premium

import app.billing.BillingManager
import com.landatro.ombroamigo.OmbroApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import viewmodel.PremiumViewModel

/** The premium screen's view model, and the billing manager the androidx screens share. */
val premiumModule = module {
    single { BillingManager(androidContext()) }
    viewModel { PremiumViewModel(get(), OmbroApplication.instance.coreComponent.userAccountManager()) }
}
