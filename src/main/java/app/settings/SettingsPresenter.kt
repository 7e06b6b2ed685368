/*
 * Backs the settings screen: it loads categories and shows them with the current user and
 * notification config, writes notification and password-lock settings straight to the config
 * store, and runs profile, logout and account-deletion calls through RxUtils schedulers. Profile
 * edits and account deletion pass through the Unit loading transformer that is bound to the view
 * on attach, but logout does not. Each subscription joins compositeDisposable, and view calls are
 * skipped when no view is attached.
 */
package app.settings

import app.model.Language
import app.model.User
import app.prefs.LanguageStore
import app.repository.CategoryRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign
import loading.LoadingTransformer
import presenter.BasePresenter
import timber.log.Timber

class SettingsPresenter(private val userSource: UserAccountManager,
                        private val categorySource: CategoryRepository,
                        private val languageSource: LanguageStore,
                        private val configSource: ConfigDataManager) : BasePresenter<SettingsView>() {

    private val loading = LoadingTransformer<Unit>()

    override fun attachView(view: SettingsView) {
        super.attachView(view)
        compositeDisposable += loading.bind(view)
    }

    fun loadCategories() {
        // Errors here are only logged, so the view gets no error callback and nothing is shown
        // when categories fail to load.
        compositeDisposable += categorySource.getCategories()
                .compose(RxUtils.singleSchedulers())
                .subscribe({
                    // Show current user, categories and config settings
                    view?.showSettings(userSource.getCurrentUser()!!, it, configSource.getNotificationSettings())
                    // Reads the user again through getCurrentUser(false) for the separate showUser
                    // display.
                    view?.showUser(userSource.getCurrentUser(false)!!)
                }, {
                    // Log the error
                    Timber.e(it)
                })
    }

    fun hasPasswordLock(): Boolean {
        // True exactly when a password lock is stored, so removePasswordLock makes this false.
        return configSource.passwordLock != null
    }

    fun removePasswordLock() {
        // Clear the stored password
        configSource.passwordLock = null
    }

    fun setNotificationAdvice(enabled: Boolean) {
        configSource.setNotificationAdvice(enabled)
    }

    fun setNotificationChat(enabled: Boolean) {
        configSource.setNotificationChat(enabled)
    }

    fun setNotificationVibrate(enabled: Boolean) {
        configSource.setNotificationVibrate(enabled)
    }

    fun setNotificationSound(enabled: Boolean) {
        configSource.setNotificationSound(enabled)
    }

    /**
     * On success it starts loadCategories so the screen is refreshed with the stored user, then
     * reports the save; a RetrofitException with status 409 becomes showUsernameTaken, and any
     * other error goes to showError.
     */
    fun editProfile(user: User) {
        compositeDisposable += userSource.updateProfile(user)
                .compose(RxUtils.completableSchedulers())
                .compose(loading)
                .subscribe({
                    loadCategories()
                    view?.showProfileSaved()
                }, {
                    if (it is RetrofitException && it.statusCode() == 409) {
                        view?.showUsernameTaken()
                    } else {
                        view?.showError(it)
                    }
                })
    }

    /**
     * Clears local user data without the loading transformer, so no loading state is shown during
     * logout.
     */
    fun logout() {
        compositeDisposable += userSource.clearLocalUserData()
                .compose(RxUtils.completableSchedulers())
                .subscribe({
                    view?.showLoggedOut()
                }, {
                    view?.showError(it)
                })
    }

    fun deleteAccount() {
        compositeDisposable += userSource.deleteAccount()
                .compose(RxUtils.completableSchedulers())
                .compose(loading)
                .subscribe({
                    view?.showAccountDeleted()
                }, {
                    view?.showError(it)
                })
    }

    fun getLanguageCode(): String {
        return languageSource.getLanguage()
    }

    fun getLanguages(): ArrayList<Language> {
        return languageSource.getAvailableLanguages()
    }

    /**
     * Stores the new language type, then flags a recent change and marks follow data as changed in
     * the config store.
     */
    fun changeLanguage(language: Language) {
        languageSource.setLanguage(language.type)
        configSource.setRecentChange(true)
        configSource.markFollowChanged()
    }

}
