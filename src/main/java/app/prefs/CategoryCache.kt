/*
 * Holds the category list in memory, starting from the "category" key. Saving replaces the list
 * and writes it back, and loading returns the in-memory list without reading storage again.
 */
package app.prefs

import app.model.Category
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable

class CategoryCache(private val prefs: PaperPreferences) {
    private val key = "category"

    private var categories: List<Category> = prefs.get(key) ?: arrayListOf()

    fun saveCategories(data: List<Category>) = Completable.fromCallable(Callable {
        categories = data
        prefs.put(key, categories)
    })

    fun loadCategories(): Single<List<Category>> = Single.fromCallable(Callable {
        categories
    })
}
