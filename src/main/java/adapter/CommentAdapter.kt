/*
 * Adds an avatar tap to AdviceDetailSection's binding. Its Listener maps the section's callbacks
 * onto older method names, so callers implement only the older set.
 */
package adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import app.model.Advice
import app.model.Comment
import app.model.User
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailSection
import io.reactivex.Observable

/**
 * The older advice detail screen's list: the program's AdviceDetailSection, its listener under the
 * older names, and a tap on an author's avatar handed to onUserClicked.
 */
class CommentAdapter(items: List<Any>, private val listener: Listener) : AdviceDetailSection(items, listener) {

    /**
     * The section binds the row first. Then a Comment or Advice row gets an avatar click listener
     * for the user of its current item, so a recycled row never opens a previous item's user.
     * Other items return without one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        super.onBindViewHolder(holder, position, payloads)
        val user = when (val item = items[position]) {
            is Comment -> item.user
            is Advice -> item.user
            else -> return
        }
        holder.itemView.findViewById<View>(R.id.imgAvatar).setOnClickListener { listener.onUserClicked(user) }
    }

    interface Listener : AdviceDetailSection.AdviceDetailListener {
        fun loadPage(position: Int)
        fun onAdviceTapped()
        fun onLoadMore(lastPosition: Int)
        fun onCommentTapped(comment: Comment)
        fun onUserClicked(user: User)
        fun onCommentEdited(oldComment: Comment, comment: Comment)
        fun refreshes(): Observable<Unit>

        /**
         * Each override forwards to its older counterpart with the same arguments. For example,
         * onLoadMoreClicked(position) calls loadPage(position).
         */
        override fun onAdviceClicked() = onAdviceTapped()
        override fun onCommentClicked(comment: Comment) = onCommentTapped(comment)
        override fun onLoadMoreClicked(position: Int) = loadPage(position)
        override fun onCommentVoted(oldComment: Comment, comment: Comment) = onCommentEdited(oldComment, comment)
        override fun refreshTicks() = refreshes()
    }
}
