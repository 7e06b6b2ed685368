/*
 * Reads categories either from the server or from a device cache, and writes chosen categories to
 * the cache only.
 */
package app.repository

import app.advice.ServerRepository
import app.model.Category
import app.prefs.CategoryCache
import app.prefs.LanguageStore
import io.reactivex.Completable
import io.reactivex.Single

class CategoryRepository(private val remoteSource: ServerRepository,
                         private val languageSource: LanguageStore,
                         private val configDataManager: ConfigDataManager,
                         private val categoryDataManager: CategoryCache) {

    fun loadCategories(): Single<List<Category>> {
        return remoteSource.findCategories(languageSource.getLanguage())
    }

    fun getCategories(): Single<List<Category>> {
        return categoryDataManager.loadCategories()
    }

    /**
     * The recent-change flag is raised only when the cache write completes; the follow flag is
     * left alone.
     */
    fun saveCategories(categories: List<Category>): Completable {
        return categoryDataManager.saveCategories(categories)
                .doOnComplete { configDataManager.setRecentChange() }
    }
}
