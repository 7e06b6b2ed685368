/*
 * Keeps the block list in step between the server and a device cache. The server call always runs
 * first, and the cache and the ConfigDataManager change flags are written only after it succeeds.
 * Each server request carries the language LanguageStore holds at call time. isBlocked and
 * isBlockTextPaused read the cache alone, so they show whatever the last successful load or change
 * wrote.
 */
package app.repository

import app.advice.ServerRepository
import app.model.User
import app.model.UserBlocked
import app.payload.BlockTextDto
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
    /**
     * Emits the server's list only after its user ids are in the cache. A failing cache write
     * fails the whole Single, and an empty list still makes one addBlocks call with no ids.
     */
    fun loadBlocks(): Single<List<UserBlocked>> {
        return remoteSource.findBlockedUsers(languageSource.getLanguage())
            .flatMap { blocks ->
                blockSource.addBlocks(blocks
                    .map { it.user.id })
                    .toSingle { blocks }
            }
    }

    /**
     * If the server call fails, the cache write and both flags are skipped. Raising both the
     * recent and the follow flag means consumeRecentChange and consumeFollowChange each report
     * this block once.
     */
    fun block(user: User): Completable {
        return remoteSource.blockUser(languageSource.getLanguage(), user.id)
            .andThen(blockSource.addBlock(user.id))
            .doOnComplete {
                configDataManager.setRecentChange()
                configDataManager.markFollowChanged()
            }
    }

    /**
     * Mirrors block: the id leaves the cache only after the server confirms, and then the same two
     * flags are raised.
     */
    fun unblock(user: User): Completable {
        return remoteSource.unblockUser(languageSource.getLanguage(), user.id)
            .andThen(blockSource.removeBlock(user.id))
            .doOnComplete {
                configDataManager.setRecentChange()
                configDataManager.markFollowChanged()
            }
    }

    /**
     * Server only: nothing is cached and no flag is raised, so isBlocked does not change.
     */
    fun blockChat(channel: String): Completable {
        return remoteSource.muteChat(languageSource.getLanguage(), channel)
    }

    fun isBlocked(user: User): Boolean {
        return blockSource.isBlocked(user.id)
    }

    /**
     * Blocked words: each call answers the whole list and pause flag, and keeps the flag on the
     * device so a screen can show it before the server answers.
     */
    fun loadBlockTexts(): Single<BlockTextDto> =
        remoteSource.findBlockTexts(languageSource.getLanguage()).doOnSuccess { blockSource.textsPaused = it.paused }

    /**
     * Like the other block-text calls, this overwrites the stored pause flag with the value from
     * the server's answer.
     */
    fun addBlockText(text: String): Single<BlockTextDto> =
        remoteSource.addBlockText(languageSource.getLanguage(), text).doOnSuccess { blockSource.textsPaused = it.paused }

    fun removeBlockText(text: String): Single<BlockTextDto> =
        remoteSource.removeBlockText(languageSource.getLanguage(), text).doOnSuccess { blockSource.textsPaused = it.paused }

    fun pauseBlockTexts(paused: Boolean): Single<BlockTextDto> =
        remoteSource.updateBlockTextState(languageSource.getLanguage(), paused).doOnSuccess { blockSource.textsPaused = it.paused }

    fun isBlockTextPaused(): Boolean = blockSource.textsPaused

    /**
     * Users that may be blocked, by part of the name (null for all), page from 1.
     */
    fun findUsers(search: String?, page: Int): Single<List<User>> =
        remoteSource.findUsers(languageSource.getLanguage(), search, page)
}
