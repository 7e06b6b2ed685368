package state

/** Load state of a list. */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()
    data class Error(val error: Throwable) : UiState<Nothing>()
    data class Success<T>(val items: T) : UiState<T>()
}

/** Load state of one piece of data. */
sealed class ViewState<out T> {
    object Loading : ViewState<Nothing>()
    data class Error(val error: Throwable) : ViewState<Nothing>()
    data class Success<T>(val data: T) : ViewState<T>()
}
