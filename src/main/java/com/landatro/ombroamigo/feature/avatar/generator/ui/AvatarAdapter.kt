/*
 * Shows an avatar tab's options in one RecyclerView. Each AvatarOption subtype maps to a view type
 * number, that number picks a layout, and binding fills the views and wires taps to the
 * AvatarListener. Holders are plain anonymous ones, so each bind looks up its views by id.
 */
package com.landatro.ombroamigo.feature.avatar.generator.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import helpers.ImageUrls
import model.AvatarColor
import model.AvatarHeader
import model.AvatarImage
import model.AvatarOption
import util.GlideUtils

/** The grid of an avatar tab: colours (view type 22), the images' header (33) and images (44). */
class AvatarAdapter(
    private val items: List<AvatarOption>,
    private val listener: AvatarListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AvatarListener {
        fun onAvatarColorSelected(avatarColor: AvatarColor)
        fun onAvatarImageSelected(avatarImage: AvatarImage)
    }

    override fun getItemCount() = items.size

    /**
     * AvatarHeader is a single object matched by equality, while colours and images are matched by
     * type; with no else branch, every AvatarOption kind must appear here.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is AvatarColor -> 22
        AvatarHeader -> 33
        is AvatarImage -> 44
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            // Any view type other than 22 or 33 gets the image layout.
            22 -> R.layout.item_avatar_color
            33 -> R.layout.item_avatar_header
            else -> R.layout.item_avatar_image
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is AvatarColor -> {
                // The code gets a "#" prefix, so "FF8800" becomes "#FF8800"; Color.parseColor
                // throws IllegalArgumentException for text it cannot parse.
                view.findViewById<View>(R.id.color).setBackgroundColor(Color.parseColor("#${item.code.color}"))
                view.setOnClickListener { listener.onAvatarColorSelected(item) }
            }
            is AvatarImage -> {
                val image = view.findViewById<ImageView>(R.id.image)
                GlideUtils.showCircle(Glide.with(image).load(ImageUrls.buildUrl(item.code.toString())), image.context).into(image)
                // Shows the lock for images tied to a product, and hides it otherwise so a
                // recycled view is reset.
                view.findViewById<View>(R.id.imgLocked).visibility = if (item.product != null) View.VISIBLE else View.GONE
                view.setOnClickListener { listener.onAvatarImageSelected(item) }
            }
            // The header layout has nothing to bind.
            AvatarHeader -> Unit
        }
    }
}
