package repository

import app.model.Config
import app.repository.AdviceRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import model.AdviceReadTarget
import model.ChatReadTarget
import model.ReadTarget
import timber.log.Timber
import java.util.Date

/** Registers the device for pushes with the server (the account repository's push sync). */
class TokenRepository(private val accounts: UserAccountManager) {
    fun registerToken() {
        accounts.syncPushConfig().subscribe({}, { Timber.e(it) })
    }
}

class SettingsRepository(private val config: ConfigDataManager) {
    fun getSettings() = PushSettings(config.getNotificationSettings())
}

class PushSettings(private val config: Config) {
    val isSoundEnabled get() = config.notificationSound
}

class SessionRepository(private val accounts: UserAccountManager) {
    fun getUserId() = accounts.userId
}

/**
 * When the user last read an advice. Chats are kept read by their token, which a push for a chat
 * does not name (it names the other user), so none is known for them.
 */
class ReadRepository(private val advices: AdviceRepository) {
    fun find(target: ReadTarget): Date? = when (target) {
        is AdviceReadTarget -> advices.getLastRead(target.postId)
        is ChatReadTarget -> null
    }
}
