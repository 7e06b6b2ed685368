/*
 * Display callbacks that AdvicePresenter drives for loading, results, empty, error and reset
 * states.
 */
package advicelist

interface AdviceView {

    fun showLoading()
    fun hideLoading()
    fun showAdvices(advices: List<Any>)
    fun showEmpty()
    fun showRefreshing()
    fun showError(error: Throwable)
    fun resetState()

}
