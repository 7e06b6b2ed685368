/*
 * Registers an account through Facebook or Google by passing a MutableStatus body to
 * UserAccountManager, then reports the result to a SignView. Each flow runs on the schedulers from
 * RxUtils under a shared LoadingTransformer, which setValue binds to the view. Subscriptions are
 * kept in compositeDisposable.
 */
package app.sign

import app.payload.MutableStatus
import app.repository.UserAccountManager
import loading.LoadingTransformer
import presenter.BasePresenter
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign

class SignPresenter(private val userSource: UserAccountManager)
    : BasePresenter<SignView>() {

    private val loading = LoadingTransformer<Unit>()

    override fun setValue(view: SignView) {
        super.setValue(view)
        compositeDisposable += loading.bind(view)
    }

    fun signFacebook(signBody: MutableStatus) {
        compositeDisposable += userSource.signInWithFacebook(signBody)
                .compose(RxUtils.completableSchedulers())
                .compose(loading)
                .subscribe({
                    // On completion the current user is read back from UserAccountManager rather
                    // than returned by the call. The view receives it even when it is null.
                    value?.showSignedIn(userSource.getCurrentUser(false))
                }, { throwable ->
                    if(throwable is RetrofitException) {
                        // Status codes 403, 409 and 413 each have a dedicated view method. Any
                        // other status, and any error that is not a RetrofitException, falls back
                        // to showError.
                        when(throwable.getStatusCode()) {
                            403 -> value?.showForbidden()
                            409 -> value?.showConflict()
                            413 -> value?.showTooLarge()
                            else -> value?.showError(throwable)
                        }
                    } else {
                        value?.showError(throwable)
                    }
                })
    }

    fun signGoogle(signBody: MutableStatus){
        // This uses the same flow and error mapping as signFacebook and differs only in the
        // sign-in call.
        compositeDisposable += userSource.signInWithGoogle(signBody)
                .compose(RxUtils.completableSchedulers())
                .compose(loading)
                .subscribe({
                    value?.showSignedIn(userSource.getCurrentUser(false))
                },{ throwable ->
                    if(throwable is RetrofitException) {
                        when(throwable.getStatusCode()) {
                            403 -> value?.showForbidden()
                            409 -> value?.showConflict()
                            413 -> value?.showTooLarge()
                            else -> value?.showError(throwable)
                        }
                    } else {
                        value?.showError(throwable)
                    }
                })
    }
}
