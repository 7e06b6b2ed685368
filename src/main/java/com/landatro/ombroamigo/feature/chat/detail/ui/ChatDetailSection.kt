/*
 * Adapts chat history items for a RecyclerView by registering five delegates; the delegate manager
 * picks the one that accepts each item.
 */
package com.landatro.ombroamigo.feature.chat.detail.ui

import chat.detail.delegates.AdviceErrorDelegate
import chat.detail.delegates.LoaderDelegate
import chat.detail.delegates.MyMessageDelegate
import chat.detail.delegates.NewMessageDelegate
import chat.detail.delegates.OtherMessageDelegate
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import app.model.HistoricMessage
import app.model.User
import io.reactivex.Observable

class ChatDetailSection(user: User, items: List<Any>, listener: ChatDetailListener) : ListDelegationAdapter<List<Any>>() {

  init {
    // Only the other-party message delegate gets the user; three delegates share the listener.
    delegatesManager.addDelegate(OtherMessageDelegate(user, listener))
        .addDelegate(MyMessageDelegate(listener))
        .addDelegate(NewMessageDelegate())
        .addDelegate(LoaderDelegate())
        .addDelegate(AdviceErrorDelegate(listener))

    setItems(items)
  }

  /**
   * Callbacks passed to the message and error delegates.
   */
  interface ChatDetailListener {

    fun onRefresh()
    fun onMessageClicked(message: HistoricMessage)
    fun refreshTicks(): Observable<Unit>
  }
}
