/*
 * Keeps the testimony requests in a state flow and one-off outcomes in an event queue. Nothing
 * loads until the screen calls load. Each accept, deny or clear runs its server call on the IO
 * dispatcher, sends an effect, then reloads the list.
 */
package com.landatro.ombroamigo.feature.testimony.requests

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.advice.ServerRepository
import app.prefs.LanguageStore
import io.reactivex.Completable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.EventQueue

/** The testimonies others asked to write on the user's profile: accepted, denied or all cleared. */
class TestimonyRequestsViewModel(
    private val server: ServerRepository,
    private val session: LanguageStore
) : ViewModel() {

    private val mutableState = MutableStateFlow<TestimonyState>(TestimonyState.Empty)
    val state: StateFlow<TestimonyState> = mutableState
    val effects = EventQueue<TestimonyEffect>()

    fun load() {
        // Resets to Empty first, so a reload shows the progress bar again until the result lands.
        mutableState.value = TestimonyState.Empty
        viewModelScope.launch {
            mutableState.value = try {
                TestimonyState.Loaded(withContext(Dispatchers.IO) {
                    server.findTestimonies(session.getLanguage()).blockingGet()
                }.map { TestimonyUiModel(it.id, it.userId, it.userName, it.text) })
            } catch (e: Exception) {
                TestimonyState.Error(e)
            }
        }
    }

    /**
     * True while nothing is loaded, after an error, or when the loaded list is empty; false only
     * with at least one request.
     */
    fun isEmpty() = (state.value as? TestimonyState.Loaded)?.items?.isEmpty() ?: true

    fun accept(request: TestimonyUiModel) =
        act(TestimonyEffect.Accepted) { server.acceptTestimony(session.getLanguage(), request.id) }

    /** Denies the request, and with block also blocks its writer. */
    fun deny(request: TestimonyUiModel, block: Boolean) =
        act(TestimonyEffect.Denied) { server.denyTestimony(session.getLanguage(), request.id, block) }

    fun clearAll() = act(TestimonyEffect.Cleared) { server.clearTestimonies(session.getLanguage()) }

    private fun act(done: TestimonyEffect, call: () -> Completable) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { call().blockingAwait() }
                effects.send(done)
            } catch (e: Exception) {
                // Every failure becomes the same Failed effect holding the raw error, with no
                // split by HTTP code.
                effects.send(TestimonyEffect.Failed(e))
            }
            load()
        }
    }
}
