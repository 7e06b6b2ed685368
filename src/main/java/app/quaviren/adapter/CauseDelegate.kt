/*
 * Renders one denounce cause as a list row, with the actor's and the user's avatars and names, the
 * target, the cause, the message and a relative date. It claims only Quaviren items.
 * createViewHolder goes through newViewHolder, and bindViewHolder goes through bindItem into
 * CauseViewHolder.bind. bind fills the views and wires the row's clicks to the listener: long
 * clicks hand text over, and plain clicks hand over the item's id.
 */
package app.quaviren.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.quaviren.ui.QuavirenAdapter
import app.model.DenounceCause as Quaviren
import app.ui.inflate
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import app.base.delegate.AbstractDelegate
import image.AvatarOptions
import kotlinx.android.synthetic.main.item_quaviren_cause_delegate.view.*

class CauseDelegate(private val listener: QuavirenAdapter.CauseListener) : AbstractDelegate() {

    // This delegate claims only Quaviren items.
    override fun isForViewType(item: Any, items: List<Any>, i: Int) = (item is Quaviren)

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder?, payloads: MutableList<Any>?) {
        // The casts hold because this delegate claims only Quaviren and creates only
        // CauseViewHolder; payloads must not be null.
        bindItem(item as Quaviren, holder as CauseViewHolder, payloads!!)
    }

    override fun createViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        // The parent group must not be null here; a null group throws before any view is inflated.
        return newViewHolder(group!!)
    }

    protected fun newViewHolder(parent: ViewGroup): CauseViewHolder {
        return CauseViewHolder(parent)
    }

    protected fun bindItem(item: Quaviren, viewHolder: CauseViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(item)
    }

    inner class CauseViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_quaviren_cause_delegate)) {

        /**
         * Holders are recycled across items, so every call resets the text and both click
         * listeners from the current item only.
         */
        fun bind(quaviren: Quaviren) = with(itemView) {
            val actor = quaviren.actor
            val user = quaviren.user

            // The avatar is a drawable resource id picked from the actor's sex and type, loaded
            // through Glide with the options from AvatarOptions.circle().
            Glide.with(context)
                .load(DrawableResolver.getAvatarResId(context, actor.sex, actor.type))
                .apply(AvatarOptions.circle())
                .into(imgActorAvatar)

            txtActorName.text = context.getString(R.string.placeholder_username, actor.name)

            Glide.with(context)
                .load(DrawableResolver.getAvatarResId(context, user.sex, user.type))
                .apply(AvatarOptions.circle())
                .into(imgUserAvatar)

            txtUserName.text = context.getString(R.string.placeholder_username, user.name)
            txtType.text = quaviren.target
            txtCause.text = quaviren.cause
            txtMessage.text = quaviren.text
            txtDate.text = DateFormatter.formatRelative(quaviren.date)

            // A long click on the row passes the cause, while one on the message passes the
            // message text. Returning true consumes the event, so no plain click follows.
            setOnLongClickListener {
                listener.onTextLongClick(quaviren.cause)
                true
            }
            txtMessage.setOnLongClickListener {
                listener.onTextLongClick(quaviren.text)
                true
            }

            // With no id the listeners are cleared, so a recycled row cannot keep opening an
            // earlier item's advice.
            if (quaviren.id != null) {
                setOnClickListener { listener.onAdviceClick(quaviren.id) }
                txtMessage.setOnClickListener { listener.onAdviceClick(quaviren.id) }
            } else {
                setOnClickListener(null)
                txtMessage.setOnClickListener(null)
            }
        }
    }

}
