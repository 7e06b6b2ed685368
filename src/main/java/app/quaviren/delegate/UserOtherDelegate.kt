/*
 * Renders a UserOther item as a row with avatar, name, vote counts, and creation and last-use
 * dates, and reports taps on the whole row to the listener. isForViewType claims UserOther items,
 * createViewHolder inflates the row layout, and bindViewHolder casts both arguments and passes the
 * item to bindUserOther, which rewrites every view on each bind. Unlike UserInfoDelegate it has no
 * buttons, and the click listener sits on the row's root view.
 */
package app.quaviren.delegate

import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.quaviren.userinfo.UserInfoAdapter
import app.model.UserOther
import app.ui.inflate
import image.AvatarOptions
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R.id as ViewIds
import com.landatro.ombroamigo.util.DrawableResolver
import app.base.delegate.AbstractDelegate

class UserOtherDelegate(private val listener : UserInfoAdapter.UserInfoListener)
    : AbstractDelegate() {

    override fun createViewHolder(parent: ViewGroup) = newViewHolder(parent)
    protected fun newViewHolder(parent: ViewGroup): UserOtherViewHolder {
        return UserOtherViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is UserOther
    }

    /**
     * Payloads are ignored. The casts hold only for items accepted by isForViewType and holders
     * made by createViewHolder.
     */
    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindItem(item as UserOther, holder as UserOtherViewHolder, payloads)
    }
    protected fun bindItem(item: UserOther, viewHolder: UserOtherViewHolder, payloads: List<Any>) {
        viewHolder.bindUserOther(item)
    }

    inner class UserOtherViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_user_other_quaviren)) {

        fun bindUserOther(userOther: UserOther) {
            itemView.run {
                val user = userOther.user
                Glide.with(context)
                        .load(DrawableResolver.getAvatarResId(context, user.sex, user.type))
                        .transition(AvatarOptions.transitionOptions())
                        .into(findViewById<ImageView>(ViewIds.imgAvatar))

                findViewById<EmojiAppCompatTextView>(ViewIds.txtUserName).text = context.getString(R.string.placeholder_username, user.name)
                findViewById<TextView>(ViewIds.txtVoteUp).text = userOther.voteUp.toString()
                findViewById<TextView>(ViewIds.txtVoteDown).text = userOther.voteDown.toString()
                findViewById<TextView>(ViewIds.txtDate).text = DateUtils.formatDateTime(context,
                        userOther.createdAt.time,DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR)
                findViewById<TextView>(ViewIds.txtLastUse).text = DateUtils.formatDateTime(context,
                        userOther.lastUse.time,DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR)

                // Resetting to resource 0 in the else branch clears a banned highlight left by an
                // earlier item when the row is recycled.
                if(userOther.isBanned) {
                    setBackgroundResource(R.color.colorPrimaryLight)
                }else{
                    setBackgroundResource(0)
                }

                // Setting the listener on itemView replaces any earlier one, and the lambda
                // captures this item's user, so a tap reports the user the row currently shows.
                setOnClickListener {
                    listener.onUserSelected(user)
                }
            }
        }
    }
}
