/*
 * Renders Comment items in a RecyclerView whose list mixes item types, as an adapter delegate that
 * claims only Comment instances. Each bind fills the avatar, name, message, background, date line,
 * hidden-state height and vote counts. It then subscribes to the listener's refresh ticks to
 * redraw the date, and to a debounced vote stream that reports vote changes to the listener. Vote
 * taps change the bound Comment in place and update the views at once. Subscriptions live in the
 * holder's CompositeDisposable, which is cleared on every rebind and on recycle.
 */
package app.advice.comment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.Comment
import app.model.SendStatus
import app.ui.dpToPx
import app.ui.inflate
import app.ui.setHeight
import app.ui.setVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailSection
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import com.landatro.ombroamigo.util.RevealAnimator
import com.landatro.ombroamigo.util.RxUtils
import com.landatro.ombroamigo.widget.SafeLinkMovement
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.item_delegate_detail_comment.view.*
import java.util.concurrent.TimeUnit

class CommentDelegateAdapter(
    private val listener: AdviceDetailSection.AdviceDetailListener
) : AbsListItemAdapterDelegate<Comment, Any, CommentDelegateAdapter.CommentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CommentViewHolder {
        return CommentViewHolder(parent)
    }

    /**
     * Matches on type alone, so any Comment at any position is handled here.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Comment
    }

    override fun onBindViewHolder(item: Comment, viewHolder: CommentViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(item)
    }

    /**
     * Clearing here stops a recycled holder from redrawing dates or reporting votes for the
     * comment it used to show.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is CommentViewHolder) {
            viewHolder.disposables.clear()
        }
    }

    inner class CommentViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_detail_comment)) {

        val disposables = CompositeDisposable()
        /**
         * One subject per holder, kept across binds; each bind attaches a new debounced
         * subscription to it. It emits pairs of the comment before a tap and the same comment
         * after it.
         */
        private val publishVote = PublishSubject.create<Pair<Comment, Comment>>()

        fun bind(comment: Comment) = with(itemView) {
            // Drops the previous bind's subscriptions before adding new ones, so a reused holder
            // has exactly one tick and one vote subscription.
            disposables.clear()
            Glide.with(context)
                .load(DrawableResolver.getAvatarResId(context, comment.user.sex, comment.user.type))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgAvatar)

            txtUserName.text = context.getString(R.string.placeholder_username, comment.user.name)

            txtMessage.text = comment.message
            txtMessage.movementMethod = SafeLinkMovement()

            // The background is reset to none in the else branch so a reused row does not keep the
            // owner highlight.
            if (comment.isOwner) {
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorHighlight))
            } else {
                setBackgroundResource(0)
            }

            setTextDate(comment)

            // Hidden comments are clamped to 120 dp converted to pixels; WRAP_CONTENT restores the
            // full height on reuse.
            if (comment.isHidden) {
                layoutBase.setHeight(context.dpToPx(120F))
            } else {
                layoutBase.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            txtCommentHidden.setVisible(comment.isHidden)

            // Counts carry a sign, so voteUp 3 and voteDown 1 show "+3" and "-1".
            txtVoteUp.text = "+${comment.voteUp}"
            txtVoteDown.text = "-${comment.voteDown}"
            // myVote 1 means up and 2 means down; any other value leaves both vote groups dimmed.
            setVoteHighlight(layoutVoteUp, if (comment.myVote == 1) R.color.voteUp else null)
            setVoteHighlight(layoutVoteDown, if (comment.myVote == 2) R.color.voteDown else null)

            disposables += listener.refreshTicks()
                .subscribe {
                    setTextDate(comment)
                }

            // Only the last vote change within the debounce window reaches the listener
            disposables += publishVote
                .debounce(500, TimeUnit.MILLISECONDS)
                .compose(RxUtils.observableSchedulers())
                .subscribe {
                    listener.onCommentVoted(it.first, it.second)
                }

            // The user's own comments cannot be voted on; handlers are nulled so a reused row
            // drops those set for another comment.
            if (comment.isMy) {
                layoutVoteUp.setOnClickListener(null)
                layoutVoteDown.setOnClickListener(null)
            } else {
                layoutVoteUp.setOnClickListener {
                    // The copy is taken before updateVote changes the comment, giving the listener
                    // the state before the tap.
                    val oldComment = comment.copy()
                    updateVote(comment, 1, R.color.voteUp)
                    publishVote.onNext(Pair(oldComment, comment))
                }
                layoutVoteDown.setOnClickListener {
                    val oldComment = comment.copy()
                    updateVote(comment, 2, R.color.voteDown)
                    publishVote.onNext(Pair(oldComment, comment))
                }
            }

            setOnClickListener {
                listener.onCommentClicked(comment)
            }
        }

        /**
         * Colour and alpha are reset first because the ERROR branch changes them and the view may
         * be reused.
         */
        private fun setTextDate(comment: Comment) = with(itemView) {
            txtDate.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
            txtMessage.alpha = 1F

            when (comment.type) {
                SendStatus.ERROR -> {
                    txtDate.setTextColor(ContextCompat.getColor(context, R.color.error))
                    txtDate.text = context.getString(R.string.error_send_comment)
                    txtMessage.alpha = 0.5F
                }
                SendStatus.COMPLETED -> {
                    txtDate.text = DateFormatter.formatRelative(comment.created)
                }
                SendStatus.SENDING -> {
                    txtDate.text = context.getString(R.string.sending)
                }
            }
        }

        /**
         * Expects child 0 to be an ImageView and child 1 a TextView. A null colour dims the group
         * to half alpha with hint text; a colour tints both the icon and the text with it.
         */
        private fun setVoteHighlight(group: ViewGroup, color: Int?) {
            val icon = group.getChildAt(0) as ImageView
            val text = group.getChildAt(1) as TextView

            if (color == null) {
                group.alpha = 0.5F
                icon.clearColorFilter()
                text.setTextColor(ContextCompat.getColor(text.context, R.color.textHint))
            } else {
                val c = ContextCompat.getColor(itemView.context, color)
                group.alpha = 1F
                icon.colorFilter = PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP)
                text.setTextColor(c)
            }
        }

        // Toggles the given vote (1 = up, 2 = down) and undoes a previous opposite vote
        private fun updateVote(comment: Comment, vote: Int, color: Int) {
            // The tapped group and the opposite group are both chosen from the vote value.
            val selected = itemView.findViewById<LinearLayout>(if (vote == 1) R.id.layoutVoteUp else R.id.layoutVoteDown)
            val notSelected = itemView.findViewById<LinearLayout>(if (vote == 1) R.id.layoutVoteDown else R.id.layoutVoteUp)

            val selectedText = selected.getChildAt(1) as TextView
            val notSelectedText = notSelected.getChildAt(1) as TextView

            // Tapping the active vote again removes it: with myVote 1 and voteUp 5, myVote becomes
            // 0 and the text reads "+4".
            if (comment.myVote == vote) {
                setVoteHighlight(selected, null)
                comment.myVote = 0

                selectedText.text = if (vote == 1) "+${--comment.voteUp}" else "-${--comment.voteDown}"
            } else {
                setVoteHighlight(selected, color)
                // Switching sides also takes back the old vote: with myVote 2, up 5 and down 3,
                // tapping up gives "-2", "+6" and myVote 1.
                if (comment.myVote != 0) {
                    notSelectedText.text = if (vote == 1) "-${--comment.voteDown}" else "+${--comment.voteUp}"
                }

                selectedText.text = if (vote == 1) "+${++comment.voteUp}" else "-${++comment.voteDown}"
                comment.myVote = vote

                val icon = selected.getChildAt(0) as ImageView
                // The reveal animation runs only when a vote is added, not when one is removed.
                RevealAnimator.animateFavorite(icon)
            }

            // Whichever branch ran, the opposite side always ends up dimmed.
            setVoteHighlight(notSelected, null)
        }
    }
}
