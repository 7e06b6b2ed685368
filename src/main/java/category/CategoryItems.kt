package category

import android.content.Context
import android.widget.ArrayAdapter

/** A category to choose in the settings; label is what the screens show. */
data class CategoryItem(private val name: String, private val label: String) {
    fun name() = name

    fun label() = label

    override fun toString() = label
}

class CategoryAdapter(context: Context, categories: List<CategoryItem>) :
    ArrayAdapter<CategoryItem>(context, android.R.layout.simple_spinner_item, categories) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
