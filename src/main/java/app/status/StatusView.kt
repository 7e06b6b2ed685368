/*
 * Callbacks the status presenter uses for groups, progress, content and errors.
 */
package app.status

import loading.LoadingView

interface StatusView : LoadingView {

    fun showGroups(groups: List<Any>)
    fun showContent()
    fun showProgress()
    fun hideProgress()
    fun showError(throwable: Throwable)

}
