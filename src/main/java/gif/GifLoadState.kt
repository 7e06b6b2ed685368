package gif

import model.GifData

/** What the chat's GIF panel shows. */
sealed class GifLoadState {
    object Loading : GifLoadState()
    data class Error(val error: Throwable) : GifLoadState()
    data class Success(val items: List<GifData>) : GifLoadState()
}
