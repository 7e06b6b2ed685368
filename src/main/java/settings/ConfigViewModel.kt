/*
 * Backs the settings screen through several flows: configState for the server-side settings, ui
 * for one-shot progress, success and error events, and separate flows for categories, name, status
 * and premium. Device settings go straight through PaperPreferences and ConfigDataManager. Server
 * calls block on their Rx result on the IO dispatcher. send() wraps one-off actions in Start and
 * Stop events followed by a result or an Error. Premium is checked once, when the model is
 * created.
 */
package settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.advice.ServerRepository
import app.payload.UserConfigDto
import app.prefs.LanguageStore
import app.prefs.PaperPreferences
import app.repository.CategoryRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import category.CategoryItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import event.Events
import event.UiState
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import model.ConfigSettings
import model.ConfigUpdate
import model.DeleteData
import model.LevelType
import model.ModeType
import model.RemoteConfig
import state.ConfigState
import timber.log.Timber

/**
 * The newest settings screen: the user's settings on the server (remote config), list display
 * settings and chosen category on the device, premium from a store subscription that the server
 * accepted, deleting the user's data, resetting the settings and clearing caches.
 */
class ConfigViewModel(
    private val app: Application,
    private val configSource: ConfigDataManager,
    private val categorySource: CategoryRepository,
    private val userSource: UserAccountManager,
    private val remoteSource: ServerRepository,
    private val languageSource: LanguageStore,
    private val prefs: PaperPreferences
) : ViewModel() {

    /**
     * With no collector, emitted events are dropped. The buffer of eight only lets emit go on
     * without suspending while a slow collector catches up.
     */
    private val ui = MutableSharedFlow<UiState>(extraBufferCapacity = 8)
    private val config = MutableStateFlow<ConfigState>(ConfigState.Idle)
    /**
     * loadCategories blocks on the category source, so building this model runs that query on the
     * calling thread.
     */
    private val categories = MutableStateFlow(loadCategories())
    private val title = MutableStateFlow(userSource.getCurrentUser(false)?.name ?: "")
    /**
     * True when no user_status is stored or the stored one is empty.
     */
    private val emoji = MutableStateFlow(prefs.get<String>("user_status").isNullOrEmpty())
    private val premium = MutableStateFlow(false)
    /**
     * This flag means a store subscription exists. premium also needs the server to accept one.
     */
    private val premiumStatus = MutableStateFlow(false)
    private var subscription: Purchase? = null
    private var imageCacheSize = 0L
    private val updates = Mutex()
    /**
     * Counts updateMode calls that have not been answered yet. Only the answer that brings the
     * count back to zero is shown.
     */
    private var pendingUpdates = 0

    init {
        viewModelScope.launch { loadPremium() }
    }

    fun uiState() = Events(ui)
    fun configState(): StateFlow<ConfigState> = config
    fun categoriesFlow(): StateFlow<List<CategoryItem>> = categories
    fun titleFlow(): StateFlow<String> = title
    fun emojiFlow(): StateFlow<Boolean> = emoji
    fun premiumFlow(): StateFlow<Boolean> = premium
    fun premiumStatusFlow(): StateFlow<Boolean> = premiumStatus
    fun currentSku(): String? = subscription?.sku

    fun loadConfig() {
        if (userSource.userId == null) {
            config.value = ConfigState.Empty
            return
        }
        // Idle is shown while the request runs, replacing any earlier Loaded or Failed state.
        config.value = ConfigState.Idle
        viewModelScope.launch {
            config.value = try {
                ConfigState.Loaded(remote(io { remoteSource.findUserConfig(lang()).blockingGet() }))
            } catch (e: Exception) {
                ConfigState.Failed(e)
            }
        }
    }

    fun updateMode(update: ConfigUpdate) {
        // Each key holds one field of update. Mode and level are sent by their key, and a null
        // mode or level stays null.
        val values = mapOf("n" to update.mainEnabled, "nm" to update.secondary, "np" to update.preview, "ns" to update.sound,
            "nv" to update.vibrate, "nh" to update.highlight, "nc" to update.compact, "c" to update.mode?.key, "pt" to update.level?.key)
        pendingUpdates++
        viewModelScope.launch {
            try {
                // The mutex sends the updates to the server one at a time.
                val result = updates.withLock { io { remoteSource.updateRemoteConfig(lang(), values).blockingGet() } }
                // An earlier answer lacks the later changes, and showing it would send them back.
                if (--pendingUpdates == 0) config.value = ConfigState.Loaded(remote(result))
            } catch (e: Exception) {
                // After a failure the config is reloaded from the server, so the screen shows what
                // the server holds rather than the failed change.
                pendingUpdates--
                ui.emit(UiState.Error(e))
                loadConfig()
            }
        }
    }

    fun currentSettings(): ConfigSettings = prefs.get<ConfigSettings>("config_settings") ?: ConfigSettings()

    fun saveSettings(settings: ConfigSettings) = prefs.put("config_settings", settings)

    fun categories(): List<CategoryItem> = categories.value

    fun selectedCategoryName(): String? = prefs.get<String>("config_category")

    fun selectCategory(item: CategoryItem) = prefs.put("config_category", item.name())

    fun refreshCategories() {
        categories.value = loadCategories()
    }

    private fun loadCategories(): List<CategoryItem> =
        categorySource.getCategories().blockingGet().map { CategoryItem(it.name, it.name) }

    fun isLockScreenEnabled(): Boolean = configSource.passwordLock != null

    fun disableLockScreen() {
        configSource.passwordLock = null
    }

    /** Deletes the data kind on the server (after the screen's confirmation). */
    fun deleteData(data: DeleteData) = send(remoteSource.deleteOwnData(lang(), data.key), UiState.Deleted)

    /** Clears the data kind without asking: the notifications are marked read. */
    fun removeData(data: DeleteData) {
        // Only notifications can be cleared this way. Any other kind is reported as Invalid
        // without a server call.
        if (data != DeleteData.NOTIFICATIONS) {
            viewModelScope.launch { ui.emit(UiState.Invalid) }
            return
        }
        send(remoteSource.readAllNotifications(lang()), UiState.Deleted)
    }

    /** Settings on the device back to their defaults: display settings, category, theme, notifications, lock. */
    fun reset() = send(Completable.fromAction {
        prefs.remove("config_settings")
        prefs.remove("config_category")
        // Mode 0 is Context.MODE_PRIVATE. The file name matches the one PreferenceManager uses for
        // default preferences.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().remove("app_theme").apply()
        configSource.setNotificationAdvice(true)
        configSource.setNotificationChat(true)
        configSource.setNotificationSound(true)
        configSource.setNotificationVibrate(true)
        configSource.passwordLock = null
    }, UiState.Reset)

    /** The app's cached files, except the image cache (cleared on its own). */
    fun clearData() = send(Completable.fromAction {
        // listFiles returns null when the cache directory cannot be read, and then nothing is
        // deleted.
        app.cacheDir.listFiles()?.filter { it.name != "image_manager_disk_cache" }?.forEach { it.deleteRecursively() }
        configSource.saveLimitRecords()
    }, null)

    fun loadCache(dir: File) {
        // Sums the size of every file under dir. The result is kept only for the empty check in
        // clearImageCache and is not published.
        viewModelScope.launch { imageCacheSize = io { dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } } }
    }

    /** An empty image cache is an invalid choice; else memory and disk caches are cleared. */
    fun clearImageCache(glide: Glide, dir: File) {
        // Both conditions must hold, so a folder that exists is cleared even when loadCache
        // measured 0 bytes.
        if (imageCacheSize == 0L && !dir.exists()) {
            viewModelScope.launch { ui.emit(UiState.Invalid) }
            return
        }
        // Glide needs clearMemory on the main thread and clearDiskCache off it, hence the split.
        glide.clearMemory()
        send(Completable.fromAction { glide.clearDiskCache() }, null)
        loadCache(dir)
    }

    private fun send(call: Completable, done: UiState?) {
        viewModelScope.launch {
            ui.emit(UiState.Start)
            try {
                // blockingAwait rethrows the Completable's error, and the catch turns it into an
                // Error event after Stop.
                io { call.blockingAwait() }
                ui.emit(UiState.Stop)
                done?.let { ui.emit(it) }
            } catch (e: Exception) {
                ui.emit(UiState.Stop)
                ui.emit(UiState.Error(e))
            }
        }
    }

    /** Premium: a store subscription of this user that the server accepts. */
    private suspend fun loadPremium() {
        val purchases = subscriptions()
        // The first subscription found is the one whose sku currentSku reports.
        subscription = purchases.firstOrNull()
        premiumStatus.value = subscription != null
        // Without a user id, premium stays false and only premiumStatus reflects the store.
        if (userSource.userId == null) return
        // any stops at the first purchase the server accepts. Each rejected purchase is logged and
        // skipped.
        premium.value = purchases.any { purchase ->
            try {
                io { userSource.validatePurchase(purchase.originalJson, purchase.signature).blockingAwait() }
                true
            } catch (e: Exception) {
                Timber.e(e)
                false
            }
        }
    }

    private suspend fun subscriptions(): List<Purchase> = suspendCancellableCoroutine { continuation ->
        val client = BillingClient.newBuilder(app).setListener { _, _ -> }.build()
        // Cancelling the coroutine closes the billing connection so it is not left open.
        continuation.invokeOnCancellation { client.endConnection() }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                // The query runs as soon as setup finishes, and the connection is closed before
                // resuming.
                val result = client.queryPurchases(BillingClient.SkuType.SUBS)
                client.endConnection()
                // isActive keeps a later disconnect, or a cancelled wait, from resuming the
                // continuation a second time.
                if (continuation.isActive) continuation.resume(result.purchasesList.orEmpty())
            }

            override fun onBillingServiceDisconnected() {
                if (continuation.isActive) continuation.resume(emptyList())
            }
        })
    }

    private fun lang() = languageSource.getLanguage()

    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /**
     * Maps the server's field names onto RemoteConfig, and the chat and profile type values onto
     * ModeType and LevelType.
     */
    private fun remote(dto: UserConfigDto) = RemoteConfig(dto.notifications, dto.messages, dto.preview, dto.sound,
        dto.vibrate, dto.highlight, dto.compact, ModeType.of(dto.chatType), LevelType.of(dto.profileType))
}
