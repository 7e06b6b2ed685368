/*
 * Adapts a mixed list of items for a RecyclerView by registering four delegates and letting the
 * library's delegate manager pick the one that accepts each item; three of them share the listener
 * to report clicks and votes.
 */
package com.landatro.ombroamigo.feature.advice.detail.ui

import app.advice.comment.AdviceDelegate
import app.advice.comment.CommentDelegateAdapter
import app.advice.comment.LoadMoreDelegate
import app.base.LoaderDelegate
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import app.model.Comment
import io.reactivex.Observable

open class AdviceDetailSection(
    items: List<Any>,
    adviceDetailListener: AdviceDetailListener
) : ListDelegationAdapter<List<Any>>() {

  init {
    delegatesManager.addDelegate(AdviceDelegate(adviceDetailListener))
        .addDelegate(CommentDelegateAdapter(adviceDetailListener))
        .addDelegate(LoadMoreDelegate(adviceDetailListener))
        .addDelegate(LoaderDelegate())

    setItems(items)
  }

  /**
   * Callbacks raised from the delegates' rows.
   */
  interface AdviceDetailListener {

    fun onAdviceClicked()
    fun onCommentClicked(comment: Comment)
    fun onLoadMoreClicked(position: Int)
    fun onCommentVoted(oldComment: Comment, comment: Comment)
    fun refreshTicks(): Observable<Unit>
  }
}
