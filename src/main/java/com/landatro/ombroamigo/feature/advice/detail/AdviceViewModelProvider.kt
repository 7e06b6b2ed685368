package com.landatro.ombroamigo.feature.advice.detail

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import viewmodel.AdviceViewModel

class AdviceViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) : Lambda<ViewModel>(0), () -> ViewModel {

    override fun invoke(): ViewModel {
        // Nothing is resolved at construction. AdviceViewModel is requested only when invoke runs,
        // and the qualifier and parameters may be null.
        return cq.a_2.a(callbacks, qualifier, AdviceViewModel::class, owner, parameters)
    }
}
