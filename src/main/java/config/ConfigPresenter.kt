/*
 * Drives the settings screen from several sources. Notification flags and the lock password are
 * read and written on the device, chat type and profile type go to the server, and the language
 * comes from the language store. Each remote call is scheduled through RxUtils and added to the
 * shared compositeDisposable, and results and errors reach the view only while one is attached.
 * loadConfig merges categories, the server config and the local flags into one view update.
 */
package config

import app.advice.ServerRepository
import app.payload.UserConfigDto
import app.prefs.LanguageStore
import app.repository.CategoryRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import category.Category
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import model.ChatType
import model.ProfileType
import model.UserConfig
import presenter.BasePresenter
import profile.ProfileOption

/**
 * The settings screen: notification flags and language on the device, who may send chat
 * requests and how the profile shows on the server, logout and account deletion.
 */
class ConfigPresenter(private val userSource: UserAccountManager,
                      private val categorySource: CategoryRepository,
                      private val remoteSource: ServerRepository,
                      private val languageSource: LanguageStore,
                      private val configSource: ConfigDataManager) : BasePresenter<ConfigView>() {

    /**
     * Fetches the server config for the language current at the time of each call.
     */
    private fun remoteConfig() = remoteSource.findUserConfig(languageSource.getLanguage())

    fun loadConfig() {
        // zip waits for both the categories and the server config. An error in either one skips
        // showConfig and reports a single error.
        compositeDisposable += Single.zip(categorySource.getCategories(), remoteConfig(),
                BiFunction { categories: List<app.model.Category>, remote: UserConfigDto -> categories to remote })
                .compose(RxUtils.singleSchedulers())
                .subscribe({ (categories, remote) ->
                    val local = configSource.getNotificationSettings()
                    // The four notification flags come from the device, and profileHidden comes
                    // from the server.
                    view?.showConfig(categories.map { Category(it) }, UserConfig(local.notificationChat,
                            local.notificationAdvice, local.notificationSound, local.notificationVibrate, remote.profileHidden))
                }, { view?.showError(it) })
    }

    fun loadChatType() = chatTypeCall(remoteConfig())

    fun setChatType(chatType: ChatType) =
        chatTypeCall(remoteSource.updateUserConfig(languageSource.getLanguage(), chatType = chatType.key))

    /**
     * Loading and updating share this pipeline. Both return the server config, and the view shows
     * the chat type it reports, with its own loading indicator around the call.
     */
    private fun chatTypeCall(call: Single<UserConfigDto>) {
        compositeDisposable += call
                .compose(RxUtils.singleSchedulers())
                .doOnSubscribe { view?.showChatTypeLoading() }
                .doFinally { view?.hideChatTypeLoading() }
                .subscribe({ view?.showChatType(ChatType.of(it.chatType)) }, { view?.showError(it) })
    }

    fun loadProfileType() = profileTypeCall(remoteConfig())

    fun setProfileType(profileType: ProfileType) =
        profileTypeCall(remoteSource.updateUserConfig(languageSource.getLanguage(), profileType = profileType.key))

    /**
     * Mirrors chatTypeCall, using the profile type's loading indicator and value.
     */
    private fun profileTypeCall(call: Single<UserConfigDto>) {
        compositeDisposable += call
                .compose(RxUtils.singleSchedulers())
                .doOnSubscribe { view?.showProfileTypeLoading() }
                .doFinally { view?.hideProfileTypeLoading() }
                .subscribe({ view?.showProfileType(ProfileType.of(it.profileType)) }, { view?.showError(it) })
    }

    /** On failure the stored value is shown again. */
    fun setProfileVisible(visible: Boolean) {
        // Success needs no view update. visible is inverted into profileHidden.
        compositeDisposable += remoteSource.updateUserConfig(languageSource.getLanguage(), profileHidden = !visible)
                .compose(RxUtils.singleSchedulers())
                .subscribe({}, {
                    view?.showError(it)
                    // loadConfig reloads the categories as well, not only the visibility flag.
                    loadConfig()
                })
    }

    fun setNotifyMessages(enabled: Boolean) = configSource.setNotificationChat(enabled)

    fun setNotifyComments(enabled: Boolean) = configSource.setNotificationAdvice(enabled)

    fun setNotifySound(enabled: Boolean) = configSource.setNotificationSound(enabled)

    fun setNotifyVibration(enabled: Boolean) = configSource.setNotificationVibrate(enabled)

    /**
     * A null password means the lock is off, and disableLockScreen sets it to null.
     */
    fun isLockScreenEnabled(): Boolean = configSource.passwordLock != null

    fun disableLockScreen() {
        configSource.passwordLock = null
    }

    fun getProfileOptions(): List<ProfileOption> = languageSource.getAvailableLanguages().map { ProfileOption(it) }

    fun getCurrentProfileKey(): String = languageSource.getLanguage()

    fun selectProfile(option: ProfileOption) {
        // Choosing the current language changes nothing. Otherwise the new language is stored and
        // two change flags are set in configSource.
        if (option.key() == languageSource.getLanguage()) return
        languageSource.setLanguage(option.key())
        configSource.setRecentChange(true)
        configSource.markFollowChanged()
    }

    fun logout() {
        compositeDisposable += userSource.clearLocalUserData()
                .compose(RxUtils.completableSchedulers())
                .subscribe({ view?.onLogoutSuccess() }, { view?.showError(it) })
    }

    fun deleteAccount() {
        // Uses the full-screen loading indicator, unlike the chat type and profile type calls.
        compositeDisposable += userSource.deleteAccount()
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.onAccountDeleted() }, { view?.showError(it) })
    }
}
