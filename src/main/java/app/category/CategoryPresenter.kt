/*
 * Builds the category list by loading the saved selection, then the full category list. Each
 * category is marked selected against that selection, and adult categories are dropped for
 * underage users. The result goes to the attached view, and the chosen categories can also be
 * saved. Every subscription goes into the shared disposables, and the loading transformer is only
 * bound once attachView runs.
 */
package app.category

import com.landatro.ombroamigo.util.RxUtils
import loading.LoadingTransformer
import app.model.Category
import app.model.SelectedCategory
import presenter.BasePresenter
import app.repository.CategoryRepository
import app.repository.UserAccountManager
import rxutil.plusAssign

class CategoryPresenter(
        private val categorySource: CategoryRepository,
        private val userSource: UserAccountManager
) : BasePresenter<CategoryView>() {

    /**
     * One transformer is reused by every loadCategories call, so all loads report through the same
     * binding.
     */
    private val loading = LoadingTransformer<List<SelectedCategory>>()

    override fun attachView(view: CategoryView) {
        super.attachView(view)
        // Storing the binding in disposables ties its lifetime to the presenter's other
        // subscriptions.
        disposables += loading.bind(view)
    }

    fun loadCategories() {
        // The user is read once, before the chain starts; with no user, age falls back to 18 and
        // adult categories stay visible.
        val user = userSource.getCurrentUser()
        disposables += categorySource.getCategories().flatMap { selecteds ->

                    categorySource.loadCategories()
                            .toObservable()
                            .flatMapIterable { it }
                            .map { category ->
                                SelectedCategory(
                                        category = category,
                                        // With no saved selection, every category counts as selected
                                        isSelected = if (selecteds.isEmpty()) {
                                            true
                                        } else {
                                            // Matched by id, so with saved ids {2, 5}, category 5
                                            // is selected and category 3 is not.
                                            selecteds.firstOrNull { it.id == category.id } != null
                                        }
                                )
                            }
                            .filter {
                                // Adult categories are hidden from users younger than 18
                                if (it.category.adult) {
                                    (user?.age ?: 18) >= 18
                                } else {
                                    true
                                }
                            }
                            .toList()
                }
                        .compose(RxUtils.singleSchedulers())
                        .compose(loading)
                        .subscribe(
                                {
                                    // When no view is attached, the result is silently dropped.
                                    view?.showCategories(it)
                                },
                                {
                                    view?.showError(it)
                                }
                        )
    }

    /**
     * itemCount is the total number of categories offered; saving 5 of 5 stores an empty list,
     * which loadCategories reads back as all selected.
     */
    fun saveCategories(itemCount: Int, selecteds: List<Category>) {
        disposables += categorySource.saveCategories(
                            selecteds
                                    .toMutableList()
                                    .run {
                                        // Selecting every category is stored as no selection
                                        if (itemCount == selecteds.size) {
                                            // Only the copy made by toMutableList is cleared, so
                                            // the caller's list is untouched.
                                            clear()
                                        }
                                        this
                                    }
                    )
                        .compose(RxUtils.completableSchedulers())
                        .subscribe(
                                {
                                    view?.onSaveComplete()
                                },
                                {
                                    view?.showError(it)
                                }
                        )
    }
}
