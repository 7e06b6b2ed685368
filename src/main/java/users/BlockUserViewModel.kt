/*
 * Keeps a paged, searchable list of users to block as a StateFlow of rows, and reports block
 * progress and errors as one-off events. loadNextPage fetches page + 1 on the IO dispatcher and
 * appends it, with a LoadingItem row while it runs and a RetryItem row after a failure; an empty
 * page ends paging. search cancels the running fetch and starts again from page 1, and block drops
 * a user from the list only after the server call succeeds.
 */
package users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.BlockRepository
import entity.User
import event.Events
import items.BlockUserState
import items.ListItem
import items.LoadingItem
import items.RetryItem
import items.UserItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Users the signed-in user may block, page by page from the server, filtered by a search text;
 * blocking one takes it off the list.
 */
class BlockUserViewModel(private val blocks: BlockRepository) : ViewModel() {

    private val items = MutableStateFlow<List<ListItem>>(emptyList())
    private val events = MutableSharedFlow<BlockUserState>(extraBufferCapacity = 8)
    private var loaded = listOf<UserItem>()
    private var query: String? = null
    private var page = 0
    private var lastPage = false
    private var pageJob: Job? = null

    init {
        loadNextPage()
    }

    fun users(): StateFlow<List<ListItem>> = items

    fun blockEvents() = Events(events)

    /** A new search (null or blank for all users) starts again from the first page. */
    fun search(text: String?) {
        // Example: "  ann " becomes "ann", and "   " becomes null like no search, so an unchanged
        // search returns without a reload.
        val newQuery = text?.trim()?.takeIf { it.isNotEmpty() }
        if (newQuery == query) return
        pageJob?.cancel()
        query = newQuery
        page = 0
        lastPage = false
        loaded = emptyList()
        loadNextPage()
    }

    fun loadNextPage() {
        // Allows at most one fetch at a time, and none after an empty page.
        if (lastPage || pageJob?.isActive == true) return
        val next = page + 1
        // Captured now so a fetch started before a new search still asks with its own query.
        val search = query
        items.value = loaded + LoadingItem
        pageJob = viewModelScope.launch {
            try {
                val found = withContext(Dispatchers.IO) { blocks.findUsers(search, next).blockingGet() }
                page = next
                // Only an empty page ends paging, so one more request follows the last page that
                // had users.
                lastPage = found.isEmpty()
                loaded = loaded + found.map { UserItem(User(it)) }
                items.value = loaded
            } catch (e: CancellationException) {
                // Rethrown so a fetch cancelled by search shows no retry row and no error.
                throw e
            } catch (e: Exception) {
                items.value = loaded + RetryItem
                events.emit(BlockUserState.Error(e))
            }
        }
    }

    fun block(userId: String) {
        // Only users already in the list can be blocked; an unknown id does nothing.
        val item = loaded.firstOrNull { it.user().id() == userId } ?: return
        viewModelScope.launch {
            events.emit(BlockUserState.Loading)
            try {
                withContext(Dispatchers.IO) { blocks.block(item.user().model()).blockingAwait() }
                loaded = loaded - item
                // Keeps a trailing loading or retry row, if the list shows one, after the
                // shortened list.
                items.value = if (items.value.lastOrNull() is UserItem) loaded else loaded + items.value.last()
                events.emit(BlockUserState.HideLoading)
                events.emit(BlockUserState.Blocked)
            } catch (e: Exception) {
                events.emit(BlockUserState.HideLoading)
                events.emit(BlockUserState.Error(e))
            }
        }
    }
}
