package app.advice2

import app.model.Category

interface AdviceView {
    fun showEmptyState()

    fun showLoading()

    fun hideLoading()

    fun showLoadingMore()

    /**
     * Items may be advices, AdItem and LoaderItem entries, or a single Throwable on error.
     */
    fun showAdvices(result: List<Any>)

    fun showError(error: Throwable)

    fun showCategories(result: List<Category>)

    fun showCategoriesLoading()

    fun hideCategoriesLoading()

    fun showCategoriesError(error: Throwable)

    fun getSelectedCategoryId(): String?

    fun resetState()
}
