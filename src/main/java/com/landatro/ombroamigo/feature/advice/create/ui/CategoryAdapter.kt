/*
 * Lists categories as rows with a circle-cropped image, a name and a radio button, and allows a
 * single selection. The selection is an index into the fixed list. Tapping a row or its radio
 * button rebinds the old and new rows, so only one radio is checked, and selectedCategory exposes
 * the choice to the dialog.
 */
package com.landatro.ombroamigo.feature.advice.create.ui

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DrawableResolver
import kotlinx.android.synthetic.main.item_adapter_category_list.view.*
import app.model.Category
import app.ui.inflate

class CategoryAdapter(private val categories: List<Category>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

  /**
   * -1 means no selection, so selectedCategory stays null until a row is tapped.
   */
  private var selectedPosition = -1

  val selectedCategory: Category?
    get() = if (selectedPosition == -1) null else categories[selectedPosition]

  override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) = holder.bind(categories[position])

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(parent)

  override fun getItemCount(): Int = categories.size

  inner class CategoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_adapter_category_list)) {

    fun bind(category: Category) {
      val view = itemView

      Glide.with(view.context)
          .load(DrawableResolver.buildImageUrl(category.background))
          .apply(RequestOptions.circleCropTransform())
          .into(view.imgPhoto)

      view.txtName.text = category.name
      // Recycled holders recompute their checked state from selectedPosition on every bind.
      view.radio.isChecked = adapterPosition == selectedPosition

      //
      // Clicks
      //

      view.radio.setOnClickListener {
        // The old row is notified before the index moves and the new row after. For example,
        // moving from 2 to 5 redraws row 2 unchecked and row 5 checked.
        notifyItemChanged(selectedPosition)
        selectedPosition = adapterPosition
        notifyItemChanged(selectedPosition)
      }

      view.setOnClickListener {
        notifyItemChanged(selectedPosition)
        selectedPosition = adapterPosition
        notifyItemChanged(selectedPosition)
      }
    }
  }
}
