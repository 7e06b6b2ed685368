/*
 * Turns each Report into a list row showing the user's avatar, name, cause, counts and relative
 * update time. The adapter keeps a reference to the caller's list rather than a copy. Row count
 * and bound items therefore follow whatever the owner puts in that list, once it calls
 * notifyDataSetChanged. Tapping a row hands that report's user to the OnUserClickListener.
 */
package com.landatro.ombroamigo.feature.quaviren.list.ui

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import image.AvatarOptions
import app.model.Report
import app.model.User
import app.ui.inflate
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import kotlinx.android.synthetic.main.item_adapter_quaviren_list.view.*

class QuavirenAdapter(private val denounces: List<Report>,
                      private val listener: OnUserClickListener) : RecyclerView.Adapter<QuavirenAdapter.QuavirenViewHolder>() {

    override fun onBindViewHolder(holder: QuavirenViewHolder, position: Int) {
        // The position indexes the shared list, so the owner must notify after every mutation or a
        // stale position could exceed the list's size.
        val quaviren = denounces[position]
        holder.bind(quaviren)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuavirenViewHolder {
        return QuavirenViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return denounces.size
    }

    interface OnUserClickListener {
        fun onUserClick(user: User)
    }

    // The holder is inner so its click handler can reach the adapter's listener.
    inner class QuavirenViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(parent.inflate(R.layout.item_adapter_quaviren_list)) {

        fun bind(quaviren: Report) {
            val user: User = quaviren.user

            itemView.run {
                // The avatar drawable is chosen from the user's sex and type.
                Glide.with(context)
                        .load(DrawableResolver.getAvatarResId(context, user.sex, user.type))
                        .transition(AvatarOptions.transitionOptions())
                        .into(imgAvatar)

                txtUserName.text = context.getString(R.string.placeholder_username, user.name)
                txtMessage.text = quaviren.cause
                txtNumTotal.text = quaviren.total.toString()
                txtNumDistinct.text = quaviren.totalDistinct.toString()
                txtDate.text = DateFormatter.formatRelative(quaviren.updated)

                // The listener receives the user rather than the report, so the next screen is
                // keyed by user.
                setOnClickListener { listener.onUserClick(user) }
            }
        }
    }
}
