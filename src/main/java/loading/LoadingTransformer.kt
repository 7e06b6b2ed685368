/*
 * Wraps Rx streams so that a bound LoadingView shows a loading state while they run. bind
 * subscribes the view to both subjects on the main thread, and each apply variant feeds them.
 * PublishSubject does not replay, so signals emitted before bind, or after the returned Disposable
 * is disposed, are lost.
 */
package loading

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

// Signals loading start on subscribe and loading end on termination or disposal
class LoadingTransformer<T> : CompletableTransformer, ObservableTransformer<T, T>, SingleTransformer<T, T> {

    /**
     * One transformer can wrap several streams, and each stream emits its own show and hide. When
     * streams overlap, the first one to end hides the view while the others are still running.
     */
    private val showSignal = PublishSubject.create<Unit>()
    private val hideSignal = PublishSubject.create<Unit>()

    fun bind(view: LoadingView): Disposable {
        val disposables = CompositeDisposable()

        disposables.add(showSignal
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view.showLoading()
            })

        disposables.add(hideSignal
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view.hideLoading()
            })

        return disposables
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
            .doOnSubscribe { emitShow() }
            .doFinally { emitHide() }
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream
            .doOnSubscribe { emitShow() }
            .doFinally { emitHide() }
    }

    override fun apply(upstream: Completable): CompletableSource {
        return upstream
            .doOnSubscribe { emitShow() }
            .doFinally { emitHide() }
    }

    private fun emitShow() {
        showSignal.onNext(Unit)
    }

    private fun emitHide() {
        hideSignal.onNext(Unit)
    }
}
