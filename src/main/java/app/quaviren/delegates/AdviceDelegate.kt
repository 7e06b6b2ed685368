/*
 * Displays an AdviceDetail row in the delegate-based list. isForViewType claims AdviceDetail
 * items, onCreateViewHolder inflates the row layout, and onBindViewHolder hands the item to the
 * holder's bind. bind fills in the avatar, name, relative date and text, and reports row clicks to
 * the listener given at construction.
 */
package app.quaviren.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import image.AvatarOptions
import com.bumptech.glide.Glide
import app.model.AdviceDetail
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.CommentsAdapter
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_delegate_advice_quaviren.view.*

class AdviceDelegate(private val listener: CommentsAdapter.OnAdviceClickListener) : AbsListItemAdapterDelegate<AdviceDetail, Any, AdviceDelegate.AdviceViewHolder>() {

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is AdviceDetail

    override fun onCreateViewHolder(parent: ViewGroup) =
        AdviceViewHolder(parent)

    override fun onBindViewHolder(item: AdviceDetail, viewHolder: AdviceViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(item)
    }

    // Declared inner so bind can reach the enclosing delegate's listener.
    inner class AdviceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(
        R.layout.item_delegate_advice_quaviren)) {

        fun bind(advice: AdviceDetail) {
            val user = advice.user
            with(itemView) {
                // The avatar is a drawable resource chosen from the user's sex and type, loaded
                // through Glide with the shared avatar transition.
                Glide.with(context)
                    .load(DrawableResolver.getAvatarResId(context, user.sex, user.type))
                    .transition(AvatarOptions.transitionOptions())
                    .into(imgAvatar)
                txtUserName.text = context.getString(R.string.placeholder_username, user.name)
                txtDate.text = DateFormatter.formatRelative(advice.createdAt)
                txtMessage.text = advice.text
                // Only the advice id is passed to the listener, not the whole item.
                setOnClickListener { listener.onAdviceClick(advice.adviceId) }
            }
        }
    }

}
