/*
 * Renders an ActorMessage as a warning row with the actor's name, the message text, an optional
 * relative date and a read marker. isForViewType claims ActorMessage items, and bindViewHolder
 * casts them and forwards them to bindUserWarning, which sets every view on each bind.
 */
package app.quaviren.delegate

import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.ActorMessage
import app.ui.inflate
import app.ui.setVisible
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R.id as ViewIds
import com.landatro.ombroamigo.util.DateFormatter
import app.base.delegate.AbstractDelegate

class UserWarningDelegate : AbstractDelegate() {

    override fun createViewHolder(parent: ViewGroup) = newViewHolder(parent)
    protected fun newViewHolder(parent: ViewGroup): UserWarningViewHolder {
        return UserWarningViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is ActorMessage
    }

    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindItem(item as ActorMessage, holder as UserWarningViewHolder, payloads)
    }
    protected fun bindItem(item: ActorMessage, viewHolder: UserWarningViewHolder, payloads: MutableList<Any>) {
        viewHolder.bindUserWarning(item)
    }

    inner class UserWarningViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_warning_quaviren)) {

        fun bindUserWarning(userWarning: ActorMessage) {
            itemView.run {
                findViewById<EmojiAppCompatTextView>(ViewIds.txtUserName).text = context.getString(R.string.placeholder_username, userWarning.actorName)
                findViewById<TextView>(ViewIds.txtWarning).text = userWarning.message

                // Visibility is decided before the text. A null timestamp hides txtDate, and
                // because its text is then left untouched, a stale date from a recycled row stays
                // hidden rather than shown.
                findViewById<TextView>(ViewIds.txtDate).setVisible(userWarning.timestamp != null)
                // imgRead is shown only when the message has been seen.
                findViewById<ImageView>(ViewIds.imgRead).setVisible(userWarning.seen)

                // Inside run, this is the non-null timestamp, which is passed to
                // DateFormatter.formatRelative.
                userWarning.timestamp?.run {
                    findViewById<TextView>(ViewIds.txtDate).text = DateFormatter.formatRelative(this)
                }
            }
        }
    }
}
