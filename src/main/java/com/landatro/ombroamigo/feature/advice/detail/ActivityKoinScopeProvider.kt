package com.landatro.ombroamigo.feature.advice.detail

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ViewModelOwner

class ActivityKoinScopeProvider(private val callbacks: ComponentCallbacks) : Lambda<ViewModelOwner>(0), () -> ViewModelOwner {

    override fun invoke(): ViewModelOwner {
        // The callbacks must be a ViewModelStoreOwner or this cast throws. A missing
        // SavedStateRegistryOwner only yields null.
        return ViewModelOwner.from(callbacks as ViewModelStoreOwner, callbacks as? SavedStateRegistryOwner)
    }
}
