/*
 * Shows a list of blocked users as RecyclerView rows and passes row taps back through a listener.
 * The adapter keeps a reference to the list it is given and reads it by index on each bind, so its
 * owner must call a notify method after changing that list. Each row shows an avatar picked from
 * the user's sex and type, the name, a relative block date and whether the block came from feed or
 * chat.
 */
package com.landatro.ombroamigo.feature.profile.blocks.ui

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import image.AvatarOptions
import app.model.FeedTab
import app.model.User
import app.model.UserBlocked
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import kotlinx.android.synthetic.main.item_adapter_blocked_list.view.*

class BlockedUsersAdapter(private val users: List<UserBlocked>, private val listener: UnblockListener) : RecyclerView.Adapter<BlockedUsersAdapter.BlockedUserViewHolder>()
{
    // Callback for row taps; it receives the inner User, not the UserBlocked wrapper.
    interface UnblockListener
    {
        fun onUnblock(user: User)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserViewHolder
    {
        return BlockedUserViewHolder(parent)
    }


    override fun onBindViewHolder(holder: BlockedUserViewHolder, position: Int)
    {
        // Reads the shared list directly, so the row shows whatever the owner last put at this
        // position.
        holder.bind(users[position])
    }


    override fun getItemCount(): Int
    {
        return users.size
    }



    inner class BlockedUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_adapter_blocked_list))
    {
        fun bind(userBlocked: UserBlocked)
        {
            val user = userBlocked.user

            Glide.with(itemView.context)
                    .load(DrawableResolver.getAvatarResId(itemView.context, user.sex, user.type))
                    .transition(AvatarOptions.transitionOptions())
                    .into(itemView.imgAvatar)


            // This when is used as a value and covers both FeedTab cases, so a new FeedTab value
            // needs a new branch here.
            val typeString = when(userBlocked.type)
            {
                FeedTab.FEED -> itemView.context.getString(R.string.feed)
                FeedTab.CHAT -> itemView.context.getString(R.string.chat)
            }
            itemView.txtUserName.text = itemView.context.getString(R.string.placeholder_username, user.name)
            itemView.txtDate.text = DateFormatter.formatRelative(userBlocked.date)
            itemView.txtType.text = itemView.context.getString(R.string.block_of, typeString)


            // Set on every bind so that a recycled row never keeps the click target of a user it
            // showed before.
            itemView.setOnClickListener { listener.onUnblock(user) }
        }
    }
    
}
