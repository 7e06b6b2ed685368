/*
 * Displays a Reply row in the same delegate-based list: isForViewType claims Reply items, and the
 * holder fills in the date, vote counts and text. A tapped reply reports the id of its parent
 * advice through the same OnAdviceClickListener that advice rows use, so both kinds of row lead to
 * an advice.
 */
package app.quaviren.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.Reply
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.CommentsAdapter
import com.landatro.ombroamigo.util.DateFormatter
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_delegate_comment_quaviren.view.*

class CommentDelegate(private val listener: CommentsAdapter.OnAdviceClickListener) : AbsListItemAdapterDelegate<Reply, Any, CommentDelegate.CommentViewHolder>() {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Reply

    override fun onCreateViewHolder(parent: ViewGroup) =
        CommentViewHolder(parent)

    override fun onBindViewHolder(item: Reply, viewHolder: CommentViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(item)
    }

    // Declared inner so bind can use the enclosing delegate's listener.
    inner class CommentViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(
        R.layout.item_delegate_comment_quaviren)) {

        fun bind(comment: Reply) {
            with(itemView) {
                txtDate.text = DateFormatter.formatRelative(comment.createdAt)
                // Vote counts are shown as raw numbers, such as 3 and 0, with no formatting.
                txtVoteUp.text = comment.voteUp.toString()
                txtVoteDown.text = comment.voteDown.toString()
                txtMessage.text = comment.text
                setOnClickListener { listener.onAdviceClick(comment.adviceId) }
            }
        }
    }

}
