package state

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * One-shot events from a view model to its screen (messages, dialogs): each is delivered once,
 * and those sent while no screen collects wait until one does.
 */
class EventQueue<T> {
    private val channel = Channel<T>(Channel.BUFFERED)

    fun send(event: T) {
        channel.trySend(event)
    }

    fun value(): Flow<T> = channel.receiveAsFlow()
}
