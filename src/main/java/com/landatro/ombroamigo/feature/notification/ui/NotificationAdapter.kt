/*
 * Binds each Notification to a list row showing an avatar, a styled description, a relative date
 * and an unread highlight, with a click that reports the notification to the listener. The adapter
 * reads the list it was given on every count and bind, so the owner can refill that list and call
 * notifyDataSetChanged. Each view holder inflates its own row layout from the parent.
 */
package com.landatro.ombroamigo.feature.notification.ui

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import com.landatro.ombroamigo.util.SpannableBuilder
import app.ui.inflate
import kotlinx.android.synthetic.main.item_adapter_notification_list.view.*
import app.model.Notification
import app.model.NotificationAction

class NotificationAdapter(
    private val users: List<Notification>,
    private val listener: OnNotificationClickListener
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    interface OnNotificationClickListener {

        fun onNotificationClick(notification: Notification)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(parent)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * Declared inner so bind can reach the adapter's listener.
     */
    inner class NotificationViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_adapter_notification_list)) {

        fun bind(notification: Notification) {
            with(itemView) {
                with(notification.user) {
                    // The avatar resource is chosen from the user's sex and type and cross-faded
                    // in by Glide.
                    Glide.with(context)
                        .load(DrawableResolver.getAvatarResId(context, sex, type))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgAvatar)
                }
                // Exhaustive over NotificationAction, so every action gets a label.
                val action = when (notification.action) {
                    NotificationAction.CHAT -> context.getString(R.string.type_notification_chat)
                    NotificationAction.ADVICE -> context.getString(R.string.type_notification_advice)
                    NotificationAction.VOTE_COMMENT -> context.getString(R.string.type_notification_vote_comment)
                    NotificationAction.WARNING -> context.getString(R.string.type_notification_warning)
                }
                // Both branches are needed because rows are recycled: without the reset to no
                // background, a read item could keep the highlight from an unread one bound
                // earlier.
                if (!notification.isRead) {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.colorHighlight))
                } else {
                    setBackgroundResource(0)
                }
                // The name is trimmed before it fills the username placeholder and is styled bold;
                // the action label follows after a space in the primary text colour.
                val description = SpannableBuilder() // @formatter:off
                    .pushSpan(StyleSpan(Typeface.BOLD))
                        .append(context.getString(R.string.placeholder_username, notification.user.name.trim()))
                    .popSpan()
                        .pushSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_text)))
                            .append(" $action")
                    .popSpan()
                // Only advice and vote notifications get the additional text, appended after the
                // label.
                if (notification.action == NotificationAction.ADVICE || notification.action == NotificationAction.VOTE_COMMENT) {
                    description.append(" ${notification.additional}")
                } // @formatter:on
                txtDescription.text = description.build()
                // The date shown is relative and is based on updatedAt.
                txtDate.text = DateFormatter.formatRelative(notification.updatedAt)
                // The listener is reset on every bind, so a recycled row reports the notification
                // it now shows.
                setOnClickListener { listener.onNotificationClick(notification) }
            }
        }

    }

}
