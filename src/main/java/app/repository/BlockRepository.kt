package app.repository

import app.advice.ServerRepository
import app.model.User
import app.model.UserBlocked
import app.prefs.BlockCache
import app.prefs.LanguageStore
import io.reactivex.Completable
import io.reactivex.Single

class BlockRepository(
    private val configDataManager: ConfigDataManager,
    private val remoteSource: ServerRepository,
    private val blockSource: BlockCache,
    private val languageSource: LanguageStore
) {
    fun loadBlocks(): Single<List<UserBlocked>> {
        return remoteSource.findBlockedUsers(languageSource.getLanguage())
            .flatMap { blocks ->
                blockSource.addBlocks(blocks
                    .map { it.user.id })
                    .toSingle { blocks }
            }
    }

    fun block(user: User): Completable {
        return remoteSource.blockUser(languageSource.getLanguage(), user.id)
            .andThen(blockSource.addBlock(user.id))
            .doOnComplete {
                configDataManager.setRecentChange()
                configDataManager.markFollowChanged()
            }
    }

    fun unblock(user: User): Completable {
        return remoteSource.unblockUser(languageSource.getLanguage(), user.id)
            .andThen(blockSource.removeBlock(user.id))
            .doOnComplete {
                configDataManager.setRecentChange()
                configDataManager.markFollowChanged()
            }
    }

    fun subscribeChannel(channel: String): Completable {
        return remoteSource.muteChat(languageSource.getLanguage(), channel)
    }

    fun isBlocked(user: User): Boolean {
        return blockSource.isBlocked(user.id)
    }
}
