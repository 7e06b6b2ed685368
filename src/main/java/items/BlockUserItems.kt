package items

import entity.User

/** A row of the user picker. */
interface ListItem

data class UserItem(private val user: User) : ListItem {
    fun user(): User = user
}

/** Shown at the end of the list while the next page loads. */
object LoadingItem : ListItem

/** Shown at the end of the list when a page failed; tapping it loads the page again. */
object RetryItem : ListItem

sealed class BlockUserState {
    object Loading : BlockUserState()
    object HideLoading : BlockUserState()
    object Blocked : BlockUserState()
    class Error(private val error: Throwable) : BlockUserState() {
        fun error(): Throwable = error
    }
}
