package event

/** What the newest settings screen shows besides its settings. */
sealed class UiState {
    object Loading : UiState()
    object Idle : UiState()
    /** A change is being sent: the please-wait dialog. */
    object Start : UiState()
    object Stop : UiState()
    class Error(val error: Throwable) : UiState()
    object Deleted : UiState()
    object Reset : UiState()
    object Invalid : UiState()
}
