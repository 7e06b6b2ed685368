package app.quaviren.presenter

import loading.LoadingView

interface QuavirenView : LoadingView {

    fun showProgressDialog()

    fun showError(throwable: Throwable)

    /**
     * Mixes Quaviren and AccountChange items, newest first.
     */
    fun showDenounces(data: List<Any>)

    fun hideProgressDialog()

    fun showMessage(text: String)
}
