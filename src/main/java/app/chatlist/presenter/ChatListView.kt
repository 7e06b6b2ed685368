/*
 * Callbacks the chat list presenter uses to push chats, errors and a blocked-user state to the
 * screen.
 */
package app.chatlist.presenter

import app.model.Chat
import loading.LoadingView

interface ChatListView : LoadingView {
    fun onUserBlocked()

    fun showChats(chats: List<Chat>)

    fun showError(throwable: Throwable)
}
