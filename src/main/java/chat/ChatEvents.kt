package chat

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** One-shot messages (string resources) the chat screen shows once each. */
class ChatEvents {
    private val channel = Channel<Int>(Channel.BUFFERED)

    fun send(message: Int) {
        channel.trySend(message)
    }

    fun value(): Flow<Int> = channel.receiveAsFlow()
}
