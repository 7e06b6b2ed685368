/*
 * Receives loaded categories, errors and save completion from the category presenter.
 */
package app.category

import loading.LoadingView
import app.model.SelectedCategory

interface CategoryView : LoadingView {

    fun showCategories(categories: List<SelectedCategory>)
    fun showError(throwable: Throwable)

    fun onSaveComplete()
}
