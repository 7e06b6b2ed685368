/*
 * The chat request list's load state: loading, a failure with its cause, or the loaded rows.
 */
package state

import com.landatro.ombroamigo.feature.chat.list.model.ChatListItem

sealed class RequestListState {
    object Loading : RequestListState()
    data class Error(val throwable: Throwable) : RequestListState()
    data class Success(val items: List<ChatListItem>) : RequestListState()
}
