/*
 * Signs users in through Facebook or Google, keeps the session in preferences, and forwards
 * profile, status, purchase and plan requests to the server with the current language. Social
 * sign-in with a form body zips OneSignal push setup with the advertising id, each limited to five
 * seconds, sends both with the body and saves the returned user, token and status. Token sign-in
 * skips push setup and sets error_send_push instead, which syncPushConfig clears once registration
 * completes. getCurrentUser and userId read back what saveUserToPrefs and the status methods
 * write.
 */
package app.repository

import app.advice.ServerRepository
import app.model.LoginResult
import app.model.Status
import app.model.User
import app.payload.MutableStatus
import app.prefs.FollowCache
import app.prefs.LanguageStore
import app.prefs.PaperPreferences
import com.onesignal.OneSignal
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class UserAccountManager(
    private val configDataManager: ConfigDataManager,
    private val advertisingDataManager: AdvertisingIdRepository,
    private val remoteSource: ServerRepository,
    private val languageSource: LanguageStore,
    private val ombroPref: PaperPreferences,
    private val followDataManager: FollowCache
) {
    fun syncPushConfig() = configurePush(null)
        .flatMapCompletable {
            // No body is passed, so no tag is sent and only the OneSignal user id is registered.
            remoteSource.registerPush(languageSource.getLanguage(), it).subscribeOn(Schedulers.io())
        }.doOnComplete { ombroPref.put("error_send_push", false) }

    private fun saveUserToPrefs(loginResult: LoginResult) {
        ombroPref.apply {
            put("user_id", loginResult.user.id)
            put("user_token", loginResult.token)
            put("user_status", loginResult.status)
            put("user", loginResult.user)
        }
    }

    // Emits "ERROR" when the advertising id can't be fetched in time.
    private fun fetchAdsId(): Single<String> = advertisingDataManager.fetchAdvertisingId()
        .timeout(5, TimeUnit.SECONDS)
        .onErrorResumeNext { Single.just("ERROR") }
        .subscribeOn(Schedulers.io())

    /**
     * Nothing runs until subscription, and each subscriber repeats the OneSignal calls.
     */
    private fun configurePush(signBody: MutableStatus?): Single<String> = Single.create(PushConfigEmitter(signBody))

    private fun signInWithSocial(provider: String, signBody: MutableStatus) =
        Singles.zip(
            configurePush(signBody)
                .timeout(5, TimeUnit.SECONDS)
                .onErrorResumeNext {
                    // A push failure or timeout does not fail sign-in: the flag is set and
                    // PUSH_ERROR is sent to the server as the push id.
                    ombroPref.put("error_send_push", true)
                    Single.just("PUSH_ERROR")
                },
            fetchAdsId()
        ).flatMap { (pushId, adsId) ->
            signBody.pushId = pushId
            // The ERROR fallback from fetchAdsId is sent as null, not as a string.
            signBody.adsId = if (adsId == "ERROR") null else adsId
            remoteSource.signSocial(languageSource.getLanguage(), provider, signBody).subscribeOn(Schedulers.io())
        }.doOnSuccess {
            saveUserToPrefs(it)
        }.ignoreElement()

    private fun signInWithAccessToken(provider: String, token: String) =
        fetchAdsId()
            .flatMap {
                remoteSource.loginSocial(languageSource.getLanguage(), provider, token, if (it == "ERROR") null else it)
                    .subscribeOn(Schedulers.io())
            }.doOnSuccess {
                saveUserToPrefs(it)
            }.flatMapCompletable {
                // The flag is set so syncPushConfig can register push later. markFollowChanged
                // runs before any returned follows are stored, and a null following list just
                // completes.
                ombroPref.put("error_send_push", true)
                configDataManager.markFollowChanged()
                it.following?.let(followDataManager::addFollows) ?: Completable.complete()
            }

    fun updateProfile(user: User) = remoteSource.editProfile(languageSource.getLanguage(), user).doOnSuccess { ombroPref.put("user", it) }.ignoreElement()

    fun signInWithFacebook(signBody: MutableStatus) = signInWithSocial("facebook", signBody)

    fun signInWithGoogle(signBody: MutableStatus) = signInWithSocial("google", signBody)

    fun signInWithFacebookToken(token: String) = signInWithAccessToken("facebook", token)

    fun signInWithGoogleToken(token: String) = signInWithAccessToken("google", token)

    fun fetchStatusGroups() = remoteSource.findGroupStatuses(languageSource.getLanguage())

    /**
     * The emoji saved here is what getCurrentUser appends to the name; clearStatus stores an empty
     * string instead.
     */
    fun updateStatus(status: Status) =
        remoteSource.updateStatus(languageSource.getLanguage(), status.id).doOnComplete { ombroPref.put("user_status", status.emoji) }

    fun clearStatus() =
        remoteSource.clearStatus(languageSource.getLanguage()).doOnComplete { ombroPref.put("user_status", "") }

    fun validatePurchase(originalJson: String, signature: String) =
        remoteSource.verifyPurchase(languageSource.getLanguage(), originalJson, signature)

    // With forData the stored status is appended to the user's name.
    fun fetchPlans() = remoteSource.findPlans(languageSource.getLanguage())

    fun fetchPremium() = remoteSource.findPremium(languageSource.getLanguage())

    fun fetchAvatars() = remoteSource.findAvatars(languageSource.getLanguage())

    fun getCurrentUser(forData: Boolean = true): User? {
        val status = ombroPref.get<String>("user_status") ?: ""
        val userPref = ombroPref.get<User>("user")
        return if (userPref != null)
            // Example: name N with stored status S gives "N S"; with no status the name keeps a
            // trailing space.
            if (forData) userPref.copy(name = "${userPref.name} $status")
            else userPref
        else null
    }

    /**
     * Read from preferences on every access and never cached here.
     */
    val userId: String? get() = ombroPref.get<String>("user_id")

    /**
     * destroy runs on subscribe, not when this method is called.
     */
    fun clearLocalUserData(): Completable = Completable.fromCallable(Callable { ombroPref.destroy() })

    /**
     * Local data is destroyed only after the server logout completes; on error it is kept.
     */
    fun deleteAccount() = remoteSource.logout(languageSource.getLanguage())
        .doOnComplete { ombroPref.destroy() }

    private class PushConfigEmitter(private val signBody: MutableStatus?) : SingleOnSubscribe<String> {
        override fun subscribe(emitter: SingleEmitter<String>) {
            // The sex tag is sent only when a body is given, before waiting for ids.
            signBody?.let { OneSignal.sendTag("sex", it.sex) }

            OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
                override fun idsAvailable(userId: String, registrationId: String?) {
                    // Only userId is emitted; registrationId is ignored, even when it is null.
                    emitter.onSuccess(userId)
                }
            })
        }
    }
}
