package app.quaviren.info

import loading.LoadingView

/**
 * Contract the info presenter drives: show the items or an error, and supply the localized section
 * titles.
 */
interface QuavirenInfoView : LoadingView {

    fun showItems(items: List<Any>)

    fun showError(throwable: Throwable)

    fun getPossibleAccountsTitle(): String

    fun getOtherAccountsTitle(): String

    fun getWarningsTitle(): String

}
