package com.landatro.ombroamigo.feature.advice.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.landatro.ombroamigo.feature.advice.detail.model.AdviceDetailAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class RepeatOnLifecycleCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AdviceDetailAction>,
    private val activity: AdviceDetailActivity
) : suspend (CoroutineScope) -> Unit {

    // Collects the actions only while the lifecycle is at least in the given state.
    override suspend fun invoke(scope: CoroutineScope) {
        // This suspends until the owner is destroyed. The block is cancelled below state and rerun
        // on return, so the flow is collected afresh.
        lifecycleOwner.repeatOnLifecycle(state, ActionFlowCollector(flow, activity))
    }
}
