/*
 * Adapts a category list into grid tiles. Each tile shows the category name, a background image
 * loaded with Glide from a URL built by DrawableResolver with a cross-fade, and a colour view.
 * Taps are forwarded to a CategoryListener. The adapter reads the list passed in without copying
 * it, so the owner changes that list and calls notify itself.
 */
package app.advice.browse

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.Category
import app.ui.inflate
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DrawableResolver

class CategoryAdapter(private val items: List<Category>,
                      private val categoryListener: CategoryListener)
    : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position], categoryListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each holder inflates its own item_category view from the parent.
     */
    class CategoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_category)) {
        fun bind(category: Category, listener: CategoryListener) = with(itemView) {
            itemView.findViewById<TextView>(R.id.txtName)!!.text = category.name
            Glide.with(context)
                    .load(DrawableResolver.buildImageUrl(category.background))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemView.findViewById<ImageView>(R.id.imgBackground)!!)
            itemView.findViewById<View>(R.id.layoutColor)!!.setBackgroundColor(category.color)
            // Reset on each bind, so a recycled tile reports the category it currently shows.
            setOnClickListener {
                listener.onCategoryClick(category)
            }
        }
    }

    interface CategoryListener {
        fun onCategoryClick(category: Category)
    }
}
