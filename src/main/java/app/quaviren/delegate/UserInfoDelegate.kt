/*
 * Renders a UserProfile item as a card with avatar, name, vote counts, dates, advice and comment
 * counts, and two buttons. isForViewType claims UserProfile items, createViewHolder inflates the
 * card layout, and bindViewHolder casts both arguments and hands the profile to bindUserInfo,
 * which fills every view on each bind. The two buttons report the profile's user back through the
 * listener passed to the constructor, which the inner view holder reaches through its outer
 * delegate.
 */
package app.quaviren.delegate

import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.quaviren.userinfo.UserInfoAdapter
import app.model.UserProfile
import app.ui.inflate
import image.AvatarOptions
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R.id as ViewIds
import com.landatro.ombroamigo.util.DrawableResolver
import app.base.delegate.AbstractDelegate

class UserInfoDelegate(private val listener : UserInfoAdapter.UserInfoListener)
    : AbstractDelegate() {

    override fun createViewHolder(parent: ViewGroup) = newViewHolder(parent)
    protected fun newViewHolder(parent: ViewGroup): UserInfoViewHolder {
        return UserInfoViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is UserProfile
    }

    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindItem(item as UserProfile, holder as UserInfoViewHolder, payloads)
    }
    protected fun bindItem(item: UserProfile, viewHolder: UserInfoViewHolder, payloads: List<Any>) {
        viewHolder.bindUserInfo(item)
    }

    /**
     * Inner so that bindUserInfo can reach the delegate's listener when it wires the buttons.
     */
    inner class UserInfoViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_user_info_quaviren)) {

        fun bindUserInfo(userInfo : UserProfile) {
            itemView.run {
                val user = userInfo.user
                // The avatar is a drawable resource chosen from the user's sex and type, loaded
                // through Glide into imgAvatar with the shared avatar transition.
                Glide.with(context)
                        .load(DrawableResolver.getAvatarResId(context, user.sex, user.type))
                        .transition(AvatarOptions.transitionOptions())
                        .into(findViewById<ImageView>(ViewIds.imgAvatar))

                findViewById<EmojiAppCompatTextView>(ViewIds.txtUserName).text = context.getString(R.string.placeholder_username, user.name)
                findViewById<TextView>(ViewIds.txtVoteUp).text = userInfo.voteUp.toString()
                findViewById<TextView>(ViewIds.txtVoteDown).text = userInfo.voteDown.toString()
                // Both dates are formatted from epoch milliseconds with an abbreviated month and
                // the year always shown.
                findViewById<TextView>(ViewIds.txtDate).text = DateUtils.formatDateTime(context,
                        userInfo.createdAt.time,DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR)
                findViewById<TextView>(ViewIds.txtLastUse).text = DateUtils.formatDateTime(context,
                        userInfo.lastUse.time,DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR)
                findViewById<TextView>(ViewIds.txtAdvices).text = context.getString(R.string.num_advices, userInfo.adviceCount)
                findViewById<TextView>(ViewIds.txtComments).text = context.getString(R.string.num_comments, userInfo.commentCount)

                // The else branch is needed because holders are recycled: setting resource 0
                // removes the highlight that a previously bound banned profile left on this view.
                if(userInfo.banned) {
                    setBackgroundResource(R.color.colorPrimaryLight)
                }else{
                    setBackgroundResource(0)
                }

                // Listeners are replaced on each bind and capture this profile's user, so a
                // recycled card never reports the user it showed before.
                findViewById<Button>(ViewIds.btnAdvices).setOnClickListener { _->
                    listener.onAdvicesRequested(user)
                }
                findViewById<Button>(ViewIds.btnComments).setOnClickListener { _ ->
                    listener.onCommentsRequested(user)
                }
            }
        }
    }
}
