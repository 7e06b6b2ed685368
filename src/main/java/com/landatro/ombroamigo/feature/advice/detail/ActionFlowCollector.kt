package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.feature.advice.detail.model.AdviceDetailAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ActionFlowCollector(
    private val flow: Flow<AdviceDetailAction>,
    private val activity: AdviceDetailActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This suspends until the flow completes or this repeat cycle is cancelled. One emitter
        // handles every value of this collection.
        flow.collect(ActionEventEmitter(scope, activity))
    }
}
