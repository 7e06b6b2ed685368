/*
 * Holds app settings from two sources: values kept on the device through PaperPreferences and
 * LimitStore, and Firebase Remote Config values whose local defaults are set in init. The remote
 * getters return fetched values only after fetchRemoteConfig completes; until then they return
 * those defaults. Repositories raise the recent and follow change flags, and each consume method
 * reads its flag once and clears it. Every getter reads its store on each call, and no setting
 * value is held in a field.
 */
package app.repository

import app.model.Config
import app.model.LimitData
import app.prefs.LimitStore
import app.prefs.PaperPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Completable
import se.simbio.encryption.Encryption
import java.util.Date
import java.util.Random

class ConfigDataManager(
    private val ombroPref: PaperPreferences,
    private val limitSource: LimitStore
) {
    private val remoteConfig: FirebaseRemoteConfig
    private val random: Random = Random()
    private val removeAdsToken: String = "S73FhaJ2)9"

    /**
     * Built on first use of passwordLock, which is the only code that uses it.
     */
    private val encryption: Encryption by lazy {
        Encryption.getDefault(
            "ENCRYPTION_KEY_PLACEHOLDER",
            "ENCRYPTION_SALT_PLACEHOLDER",
            ByteArray(16)
        )
    }

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaults(
            mapOf(
                "link_limit_minute" to 60,
                "advice_limit_minute" to 2,
                "comment_limit_minute" to 2,
                "comment_limit_number" to 8,
                "advice_check_content" to true,
                "comment_check_content" to true,
                "show_remove_ads" to true,
                "comment_down_hidden" to 5,
                "app_min_version" to 19,
                "ads_type" to 7
            )
        )
    }

    /**
     * Completes only after the fetched values are activated. A failed fetch errors through the
     * failure listener, and the complete listener ignores unsuccessful tasks, so only one terminal
     * event is sent. Both listeners check isDisposed, so a cancelled subscriber receives nothing.
     */
    fun fetchRemoteConfig(): Completable {
        return Completable.create { e ->
            remoteConfig
                .fetch()
                .addOnCompleteListener(OnCompleteListener<Void> { task ->
                    if (task.isSuccessful) {
                        remoteConfig.activateFetched()
                        if (!e.isDisposed) e.onComplete()
                    }
                })
                .addOnFailureListener(OnFailureListener {
                    if (!e.isDisposed) e.onError(it)
                })
        }
    }

    /**
     * Save record in persistent memory
     */
    fun saveLimitRecord(uid: String, date: Date, total: Int) {
        limitSource.putLimit(uid, date, total)
    }

    /**
     * Mark recent change for blocks and categories
     */
    fun setRecentChange(enable: Boolean = true) {
        ombroPref.put("recent_change", enable)
        // The random number changes "recent_number" on every call, even when "recent_change" is
        // already true.
        ombroPref.put("recent_number", random.nextInt())
    }

    /**
     * Mark follows change
     */
    fun markFollowChanged() {
        ombroPref.put("follow_change", true)
        ombroPref.put("follow_number", random.nextInt())
    }

    /**
     * Set current opened chat
     */
    fun setCurrentChat(channel: String?) {
        if (channel == null) {
            ombroPref.remove("current_chat")
        } else {
            ombroPref.put("current_chat", channel)
        }
    }

    fun setNotificationAdvice(enable: Boolean) {
        ombroPref.put("notification_advice", enable)
    }

    fun consumeFollowChange(): Boolean {
        // Read and clear: an unset flag counts as false, and a second call after one change
        // returns false.
        val changed = ombroPref.get<Boolean>("follow_change") ?: false
        ombroPref.put("follow_change", false)
        return changed
    }

    fun getLimitRecord(uid: String): Pair<Date, Int>? {
        // Null when LimitStore has no record for uid; otherwise the pair holds the record's last
        // date and its total.
        return limitSource.getLimit(uid)?.run { last to total }
    }

    fun setNotificationChat(enable: Boolean) {
        ombroPref.put("notification_chat", enable)
    }

    fun consumeRecentChange(): Boolean {
        val changed = ombroPref.get<Boolean>("recent_change") ?: false
        ombroPref.put("recent_change", false)
        return changed
    }

    fun setNotificationVibrate(enable: Boolean) {
        ombroPref.put("notification_vibrate", enable)
    }

    fun getNotificationSettings(): Config {
        // Each switch is true when it was never set; Config takes them in the order advice, chat,
        // vibrate, sound.
        val adviceEnabled = ombroPref.get<Boolean>("notification_advice") ?: true
        val chatEnabled = ombroPref.get<Boolean>("notification_chat") ?: true
        val vibrateEnabled = ombroPref.get<Boolean>("notification_vibrate") ?: true
        val soundEnabled = ombroPref.get<Boolean>("notification_sound") ?: true
        return Config(adviceEnabled, chatEnabled, vibrateEnabled, soundEnabled)
    }

    fun setNotificationSound(enable: Boolean) {
        ombroPref.put("notification_sound", enable)
    }

    fun getErrorSendPush(): Boolean {
        return ombroPref.get<Boolean>("error_send_push") ?: false
    }

    fun getFindBlocks(): Boolean {
        return ombroPref.get<Boolean>("find_blocks") ?: true
    }

    fun setFindBlocks(status: Boolean) {
        ombroPref.put("find_blocks", status)
    }

    fun getShowTutorial(): Boolean {
        return ombroPref.get<Boolean>("show_tutorial") ?: true
    }

    fun setShowTutorial(show: Boolean) {
        ombroPref.put("show_tutorial", show)
    }

    /**
     * Get last advice for spam limit; setting it saves the last advice
     */
    var lastAdvice: Date? get() {
        return ombroPref.get("last_advice")
    }
    set(date) {
        ombroPref.put("last_advice", date)
    }

    /**
     * Last link for spam limit
     */
    var lastLink: Date? get() {
        return ombroPref.get("last_link")
    }
    set(date) {
        ombroPref.put("last_link", date)
    }

    fun getCurrentChat(): String? {
        return ombroPref.get("current_chat")
    }

    /**
     * Get last opened page; setting it sets the current selected page
     */
    var lastScreen: Long get() {
        // -1 when no page was ever stored.
        return ombroPref.get<Long>("last_screen") ?: -1L
    }
    set(page) {
        ombroPref.put("last_screen", page)
    }

    /**
     * Password lock, stored encrypted
     */
    var passwordLock: String? get() {
        // The stored value is the encrypted text, and reading decrypts it. Writing null stores
        // null without encrypting.
        return (ombroPref.get("password_lock") as String?)?.let {
            encryption.decryptOrNull(it)
        }
    }
    set(password) {
        ombroPref.put(
            "password_lock",
            if (password != null) encryption.encryptOrNull(password) else null
        )
    }

    /**
     * Get all stored record for spam limit
     */
    fun getLimitRecords(): HashMap<String, LimitData> {
        return limitSource.getLimits()
    }

    /**
     * Save all stored records for spam limit
     */
    fun saveLimitRecords() {
        limitSource.save()
    }

    /**
     * Get Remote config for word link spam limit
     */
    val linkLimitMinute: Int get() {
        // Remote values are longs, and toInt keeps only the low 32 bits, so a value beyond the Int
        // range would wrap.
        return remoteConfig.getLong("link_limit_minute").toInt()
    }

    /**
     * Get Remote config for advice spam limit
     */
    val adviceLimitMinute: Int get() {
        return remoteConfig.getLong("advice_limit_minute").toInt()
    }

    /**
     * Get Remote config for comment spam limit
     */
    val commentLimitMinute: Int get() {
        return remoteConfig.getLong("comment_limit_minute").toInt()
    }

    /**
     * Get Remote config for comment spam limit
     */
    val commentLimitNumber: Int get() {
        return remoteConfig.getLong("comment_limit_number").toInt()
    }

    /**
     * Get enable advice word verification
     */
    val isAdviceCheckContent: Boolean get() {
        return remoteConfig.getBoolean("advice_check_content")
    }

    /**
     * Get enable comment word verification
     */
    fun isCommentCheckContent(): Boolean {
        return remoteConfig.getBoolean("comment_check_content")
    }

    /**
     * Get enable advices listener
     */
    fun isAdviceRealtime(): Boolean {
        // "advice_realtime" has no entry in the defaults map, so until a value is fetched it
        // yields Firebase's static boolean default, false.
        return remoteConfig.getBoolean("advice_realtime")
    }

    /**
     * Get Remote config for hiding down-voted comments
     */
    val commentDownHidden: Int get() {
        return remoteConfig.getLong("comment_down_hidden").toInt()
    }

    fun setRemoveAds(enable: Boolean) {
        if (enable) {
            ombroPref.put("remove_ads", removeAdsToken)
        } else {
            ombroPref.remove("remove_ads")
        }
    }

    fun isAdsEnabled(): Boolean {
        // Ads stay on unless the stored value equals removeAdsToken exactly; a missing key counts
        // as ads on.
        return ombroPref.get<String>("remove_ads") != removeAdsToken
    }

    /**
     * ads_type is a bit mask. With the default 7, bits 1, 2 and 4 are all set, so showAds,
     * showAdsType1 and showAdsType2 are all true. With 5, showAdsType1 is false because 5 and 2
     * gives 0.
     */
    fun showAds(): Boolean = isAdsEnabled()
        && (remoteConfig.getLong("ads_type").toInt() and 1) != 0

    fun showAdsType1(): Boolean = isAdsEnabled()
            && (remoteConfig.getLong("ads_type").toInt() and 2) != 0

    fun showAdsType2(): Boolean = isAdsEnabled()
            && (remoteConfig.getLong("ads_type").toInt() and 4) != 0

    /**
     * Depends only on the remove-ads state, never on ads_type.
     */
    fun showAdsType3(): Boolean = isAdsEnabled()

    /**
     * Get enable remove ads option
     */
    fun isShowRemoveAds(): Boolean {
        return remoteConfig.getBoolean("show_remove_ads")
    }

    fun getAppMinVersion(): Int {
        return remoteConfig.getLong("app_min_version").toInt()
    }
}
