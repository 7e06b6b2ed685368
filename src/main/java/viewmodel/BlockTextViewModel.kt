/*
 * Holds the user's blocked words and the pause flag, and sends every change as a server call whose
 * reply replaces both. send runs the call on the IO dispatcher and copies the returned texts and
 * paused flag into stateFlow and state; a failure is only logged and leaves both as they were.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.payload.BlockTextDto
import app.repository.BlockRepository
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Whether the blocked-words filter is paused. */
data class BlockTextState(val paused: Boolean)

/**
 * The user's blocked words, kept on the server: the list in [stateFlow], the pause flag in
 * [state] (known on the device before the server answers).
 */
class BlockTextViewModel(private val blocks: BlockRepository) : ViewModel() {

    private val texts = MutableStateFlow<List<String>>(emptyList())
    val stateFlow: StateFlow<List<String>> = texts

    var state = BlockTextState(blocks.isBlockTextPaused())
        private set

    init {
        send { blocks.loadBlockTexts() }
    }

    fun updateState(state: BlockTextState) {
        // An equal state sends nothing; a new one is set locally at once, then overwritten by the
        // server's reply.
        if (state == this.state) return
        this.state = state
        send { blocks.pauseBlockTexts(state.paused) }
    }

    fun addBlock(text: String) {
        // Blank text is dropped; other text is sent trimmed, so " spam " goes as "spam".
        if (text.isBlank()) return
        send { blocks.addBlockText(text.trim()) }
    }

    fun removeText(text: String) {
        send { blocks.removeBlockText(text) }
    }

    private fun send(call: () -> Single<BlockTextDto>) {
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { call().blockingGet() }
                texts.value = result.texts
                state = BlockTextState(result.paused)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
