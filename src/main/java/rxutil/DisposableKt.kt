/*
 * Lets `disposables += d` add a subscription to a CompositeDisposable.
 */
package rxutil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    this.add(disposable)
}
