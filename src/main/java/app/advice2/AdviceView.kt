/*
 * Callbacks the advice presenter drives to show loading, empty, error and list states for advices
 * and categories, and to reset itself.
 */
package app.advice2

import app.model.Category

interface AdviceView {
    fun showEmptyState()

    fun showLoading()

    fun hideLoading()

    fun hideEmptyState()

    fun showAdvices(result: List<Any>)

    fun showError(error: Throwable)

    fun showCategories(result: List<Category>)

    fun showCategoriesLoading()

    fun hideCategoriesLoading()

    fun showCategoriesError(error: Throwable)

    fun getAllCategoriesName(): String?

    fun resetState()
}
