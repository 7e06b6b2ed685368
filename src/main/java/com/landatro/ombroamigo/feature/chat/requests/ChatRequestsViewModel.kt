/*
 * Holds the pending chat requests as a state flow and sends one-off results through an event
 * queue. Construction starts a load. Each accept, deny or deny-all runs its server call on the IO
 * dispatcher, sends an event, then reloads, so the list follows what the server now holds. A load
 * turns the server's requests into a header row that counts them, followed by one row per request.
 */
package com.landatro.ombroamigo.feature.chat.requests

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.advice.ServerRepository
import app.prefs.LanguageStore
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.chat.list.model.ChatHeaderUiModel
import com.landatro.ombroamigo.feature.chat.list.model.ChatListItem
import com.landatro.ombroamigo.feature.chat.list.model.ChatRequestUiModel
import com.landatro.ombroamigo.feature.common.model.UserUiModel
import io.reactivex.Completable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.EventQueue
import state.RequestListState

/** The chats others started with the user: loaded on start, accepted or denied one by one or all. */
class ChatRequestsViewModel(
    private val context: Context,
    private val server: ServerRepository,
    private val session: LanguageStore
) : ViewModel() {

    /**
     * Starts as Loading, so the screen shows progress until the load started in init finishes.
     */
    private val state = MutableStateFlow<RequestListState>(RequestListState.Loading)
    val requestsState: StateFlow<RequestListState> = state
    val events = EventQueue<ChatRequestsEvent>()

    init {
        load()
    }

    fun retry() = load()

    /**
     * True unless a loaded list holds a request row; also true while loading or after an error,
     * since the cast then yields null.
     */
    fun hasNoRequests() =
        (state.value as? RequestListState.Success)?.items?.none { it is ChatRequestUiModel } ?: true

    fun accept(request: ChatRequestUiModel) =
        act(ChatRequestsEvent.Success) { server.acceptChatRequest(session.getLanguage(), request.user.id) }

    /**
     * With block the Blocked event follows success, so the screen can tell a denial with a block
     * from a plain one.
     */
    fun reject(request: ChatRequestUiModel, block: Boolean) =
        act(if (block) ChatRequestsEvent.Blocked else ChatRequestsEvent.Success) {
            server.denyChatRequest(session.getLanguage(), request.user.id, block)
        }

    fun denyAll() = act(ChatRequestsEvent.Success) { server.denyAllChatRequests(session.getLanguage()) }

    private fun load() {
        state.value = RequestListState.Loading
        viewModelScope.launch {
            // Example: three requests give four rows, a header whose title formats the count 3 and
            // then the three requests; no requests give an empty list without a header.
            state.value = try {
                val requests = withContext(Dispatchers.IO) {
                    server.findChatRequests(session.getLanguage()).blockingGet()
                }.map { ChatRequestUiModel(UserUiModel(it.id, it.name), it.message, it.token) }
                RequestListState.Success(
                    if (requests.isEmpty()) requests
                    else listOf<ChatListItem>(ChatHeaderUiModel(
                        context.getString(R.string.chatRequestsTitle, requests.size))) + requests
                )
            } catch (e: Exception) {
                RequestListState.Error(e)
            }
        }
    }

    /** Runs the call; its event on success (then the list again), else the error's. */
    private fun act(done: ChatRequestsEvent, call: () -> Completable) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { call().blockingAwait() }
                events.send(done)
            } catch (e: Exception) {
                events.send(ChatRequestsEvent.of(e))
            }
            // Reloads after failures too, so a request already gone on the server also leaves the
            // list.
            load()
        }
    }
}
