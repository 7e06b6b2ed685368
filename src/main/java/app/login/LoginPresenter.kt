/*
 * Drives social login for a LoginView. A Facebook or Google token is exchanged for a session
 * through UserAccountManager, then blocks are loaded from BlockRepository, and the outcome is
 * routed to the view. Both flows share one LoadingTransformer, which setValue binds to the view,
 * and every subscription is kept in compositeDisposable. Success and failure both clear the
 * find-blocks flag in ConfigDataManager before the view is told. The language methods pass
 * straight through to LanguageStore.
 */
package app.login

import app.model.Language
import app.prefs.LanguageStore
import app.repository.BlockRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import loading.LoadingTransformer
import presenter.BasePresenter
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign

class LoginPresenter(private val userSource: UserAccountManager,
                     private val blockSource: BlockRepository,
                     private val configSource: ConfigDataManager,
                     private val languageSource: LanguageStore)
    : BasePresenter<LoginView>() {

    private val loading = LoadingTransformer<Unit>()

    override fun setValue(view: LoginView) {
        super.setValue(view)
        compositeDisposable += loading.bind(view)
    }

    fun loginFacebook(token: String) {
        // Blocks load only after sign-in completes. ignoreElement drops the loaded value, so the
        // chain ends as a Completable and success carries no data.
        compositeDisposable += userSource.signInWithFacebookToken(token)
                .andThen(blockSource.loadBlocks())
                .ignoreElement()
                .compose(RxUtils.completableSchedulers())
                .compose(loading)
                .subscribe({
                    onLoggedIn()
                }, { throwable ->
                    handleLoginError(throwable, "facebook", token)
                })
    }

    fun loginGoogle(token: String) {
        compositeDisposable += userSource.signInWithGoogleToken(token)
                .andThen(blockSource.loadBlocks())
                .ignoreElement()
                .compose(RxUtils.completableSchedulers())
                .compose(loading)
                .subscribe({
                    onLoggedIn()
                }, { throwable ->
                    handleLoginError(throwable, "google", token)
                })
    }

    private fun onLoggedIn() {
        configSource.setFindBlocks(false)
        // The view may be gone by the time the result arrives, so it is only updated when present.
        // A missing user or name yields an empty string.
        value?.let {
            val user = userSource.getCurrentUser(false)
            val name = user?.name ?: ""
            it.showLoggedIn(name)
        }
    }

    /**
     * Status 403, 404 and 406 each map to their own view method. Any other status, and any error
     * that is not a RetrofitException, falls back to showError.
     */
    private fun handleLoginError(throwable: Throwable, provider: String, token: String){
        configSource.setFindBlocks(false)
        if(throwable is RetrofitException) {
            when(throwable.getStatusCode()) {
                403 -> value?.showForbidden()
                // Only the not-found case passes the provider label ("facebook" or "google") and
                // the original token back to the view.
                404 -> value?.showAccountNotFound(provider, token)
                406 -> value?.showNotAcceptable()
                else -> value?.showError(throwable)
            }
        } else {
            value?.showError(throwable)
        }
    }

    fun setLanguage(language: Language){
        languageSource.setLanguage(language.type)
    }

    fun getLanguages(): ArrayList<Language>{
        return languageSource.getAvailableLanguages()
    }

    fun getLanguage(): String{
        return languageSource.getLanguage()
    }
}
