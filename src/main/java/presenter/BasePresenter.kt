/*
 * Presenter base holding a nullable view and a CompositeDisposable. The attach variants all store
 * the view, and the detach variants clear subscriptions and null it.
 */
package presenter

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V> {
    val disposables = CompositeDisposable()
    val compositeDisposable: CompositeDisposable
        get() = disposables
    var value: V? = null
        @JvmName("assignValue") set
    val view: V?
        get() = value

    open fun attach(value: V) {
        attachView(value)
    }

    open fun attachView(view: V) {
        setValue(view)
    }

    open fun setValue(view: V) {
        this.value = view
    }

    fun detach() = clear()

    fun detachView() = clear()

    open fun clear() {
        // Uses clear rather than dispose, so the composite still accepts subscriptions after a
        // later attach.
        disposables.clear()
        value = null
    }
}
