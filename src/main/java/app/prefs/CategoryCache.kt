package app.prefs

import app.model.Category
import gs.b_2
import gs.t_2
import java.util.concurrent.Callable

class CategoryCache(private val prefs: PaperPreferences) {
    private val key = "category"

    /**
     * Read once. saveCategories swaps the reference, so loadCategories returns the latest list
     * without reading storage again.
     */
    private var categories: List<Category> = prefs.get(key) ?: arrayListOf()

    fun saveCategories(data: List<Category>) = b_2.a(Callable {
        categories = data
        prefs.put(key, categories)
    })

    fun loadCategories(): t_2<List<Category>> = t_2.b(Callable {
        categories
    })
}
