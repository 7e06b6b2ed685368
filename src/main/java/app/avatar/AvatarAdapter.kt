/*
 * Shows a fixed grid of fifteen avatar images for one sex and tracks a single selected position.
 * Each holder loads its image with Glide from a resource id resolved for that slot and shows the
 * overlay only on the selected slot. A tap moves the selection by rebinding the old and the new
 * item.
 */
package app.avatar

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.inflate
import app.ui.setVisible
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DrawableResolver

class AvatarAdapter(private val sex: String, var selected: Int) : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

  override fun getItemCount() = 15

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder = AvatarViewHolder(parent)

  override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
    holder.bind(position)
  }

  inner class AvatarViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_adapter_avatar)) {
    fun bind(position: Int) {
      // Positions start at 0 but avatar numbers start at 1, so position 0 asks for avatar 1 and
      // position 14 for avatar 15.
      val id = DrawableResolver.getAvatarResId(itemView.context, sex, position + 1)

      Glide.with(itemView.context)
          .load(id)
          .into(itemView.findViewById<ImageView>(R.id.imgAvatar))

      itemView.findViewById<ImageView>(R.id.layoutSelected).setVisible(position == selected)

      itemView.setOnClickListener {
        // The old item is refreshed first so that its overlay is hidden. Without this, two items
        // would show as selected.
        notifyItemChanged(selected)
        // adapterPosition is read at click time, not the position captured at bind time, so it
        // reflects the item's current place.
        selected = adapterPosition
        notifyItemChanged(selected)
      }
    }
  }
}
