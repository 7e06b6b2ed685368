/*
 * Binds each SelectedCategory to a grid cell showing its background image, name and colour, dimmed
 * when unselected. Clicking the cell or its checkbox flips isSelected on the list object held by
 * CategoryActivity and rebinds only that position.
 */
package com.landatro.ombroamigo.feature.category.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import app.ui.inflate
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.landatro.ombroamigo.R
import app.model.SelectedCategory
import com.landatro.ombroamigo.util.DrawableResolver
import kotlinx.android.synthetic.main.item_select_category.view.*

class CategoryAdapter(private val categories: ArrayList<SelectedCategory>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(parent)

  override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
    viewHolder.bind(categories[position])
  }

  override fun getItemCount() = categories.size

  inner class CategoryViewHolder(parent: ViewGroup) :
      RecyclerView.ViewHolder(parent.inflate(R.layout.item_select_category)) {

    fun bind(selectedCategory: SelectedCategory) = with(selectedCategory) {
      Glide.with(itemView.context)
          .load(DrawableResolver.buildImageUrl(category.background))
          .transition(DrawableTransitionOptions.withCrossFade())
          .into(itemView.imgBackground)

      itemView.txtName.text = category.name
      itemView.layoutColor.setBackgroundColor(category.color)
      itemView.checkbox.isChecked = isSelected
      // Selected: image fully opaque and colour layer at 0.5; unselected: 0.2 and 0.1.
      itemView.imgBackground.alpha = if (itemView.checkbox.isChecked) 1f else 0.2f
      itemView.layoutColor.alpha = if (itemView.checkbox.isChecked) 0.5f else 0.1f

      // Toggles the selection and redraws this item
      val onClickListener = View.OnClickListener {
        // Mutates the shared object, so the activity sees the change when saving.
        isSelected = !selectedCategory.isSelected
        notifyItemChanged(adapterPosition)
      }
      itemView.setOnClickListener(onClickListener)
      // The checkbox handles its own clicks, so it gets the same listener; the rebind then resets
      // its checked state from isSelected.
      itemView.checkbox.setOnClickListener(onClickListener)
    }
  }
}
