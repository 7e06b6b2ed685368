package com.landatro.ombroamigo.feature.advice.detail

import extensions.hide
import extensions.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import state.ViewState

class StickerStateEmitter(
    private val scope: CoroutineScope,
    private val activity: AdviceDetailActivity
) : FlowCollector<ViewState<*>> {

    override suspend fun emit(value: ViewState<*>) {
        // Loading shows only the progress bar and hides the list, empty layout and error view.
        if (value is ViewState.Loading) {
            activity.binding.layoutEmptySticker.hide()
            activity.binding.recyclerSticker.hide()
            activity.binding.progressBarSticker.show()
            activity.binding.errorViewSticker.hide()
        } else if (value is ViewState.Error) {
            // Error hides only the progress bar. The empty layout and sticker list keep their
            // current visibility.
            activity.binding.progressBarSticker.hide()
            activity.binding.errorViewSticker.show()
            activity.binding.errorViewSticker.setError(value.error)
        } else if (value is ViewState.Success<*>) {
            // Success data must be a List or this cast throws. Any other ViewState is ignored.
            activity.showStickers(value.data as List<*>)
        }
    }
}
