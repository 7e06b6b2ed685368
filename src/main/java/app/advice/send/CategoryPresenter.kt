/*
 * Loads the category list from CategoryRepository for a CategoryView. On attach, the view is bound
 * to a LoadingTransformer that is also composed into the load, and the bind's disposable is kept
 * with the presenter's other subscriptions.
 */
package app.advice.send

import app.model.Category
import app.repository.CategoryRepository
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign
import loading.LoadingTransformer
import presenter.BasePresenter

class CategoryPresenter(private val categorySource: CategoryRepository) : BasePresenter<CategoryView>() {

    private val loading = LoadingTransformer<List<Category>>()

    override fun attachView(view: CategoryView) {
        super.attachView(view)
        disposables += loading.bind(view)
    }

    fun loadCategories() {
        disposables += categorySource.loadCategories()
            .compose(RxUtils.singleSchedulers())
            .compose(loading)
            .subscribe({
                // Results and errors go to the view only if one is attached, since value is read
                // with a null-safe call.
                value?.showCategories(it)
            }, {
                value?.showError(it)
            })
    }
}
