package repository

import app.model.Config
import app.repository.AdviceRepository
import app.repository.ChatRepository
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

/** When the user last read an advice, or a chat (by its token). */
class ReadRepository(private val advices: AdviceRepository, private val chats: ChatRepository) {
    fun find(target: ReadTarget): Date? = when (target) {
        is AdviceReadTarget -> advices.getLastRead(target.postId)
        is ChatReadTarget -> chats.getLastRead(target.token)
    }
}
