package com.landatro.ombroamigo.feature.testimony.requests

sealed class TestimonyState {
    data class Loaded(val items: List<TestimonyUiModel>) : TestimonyState()
    /** Nothing loaded yet (the screen shows its progress bar). */
    object Empty : TestimonyState()
    data class Error(val error: Throwable) : TestimonyState()
}
