package event

import kotlinx.coroutines.flow.Flow

/** One-off events of a view model, read by the screen through value(). */
class Events<T>(private val flow: Flow<T>) {
    fun value(): Flow<T> = flow
}
