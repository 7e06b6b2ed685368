package app.model

/**
 * Four singleton states, so a when over SealedState can be exhaustive without an else.
 */
sealed class SealedState {
    object Loading : SealedState()
    object Idle : SealedState()
    object Success : SealedState()
    object Failure : SealedState()
}
