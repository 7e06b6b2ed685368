package presenter

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V> {
    val disposables = CompositeDisposable()
    var value: V? = null
        private set

    open fun attach(value: V) {
        this.value = value
    }

    /**
     * clear() keeps the CompositeDisposable usable for later subscriptions, unlike dispose().
     */
    open fun clear() {
        disposables.clear()
        value = null
    }
}
