/*
 * Keeps the blocked ids in memory, loaded once from the "blocks" key, and writes the whole set
 * back after each change. Changes happen only when the returned Completable is subscribed, while
 * isBlocked reads the in-memory set directly.
 */
package app.prefs

import io.reactivex.Completable
import java.util.concurrent.Callable

class BlockCache(private val prefs: PaperPreferences) {
    private val key = "blocks"
    private val blocks: HashSet<String> = prefs.get(key) ?: HashSet()

    fun addBlock(id: String) = Completable.fromCallable(Callable {
        blocks.add(id)
        prefs.put(key, blocks)
    })

    fun addBlocks(ids: List<String>) = Completable.fromCallable(Callable {
        blocks.addAll(ids)
        prefs.put(key, blocks)
    })

    fun removeBlock(id: String) = Completable.fromCallable(Callable {
        blocks.remove(id)
        prefs.put(key, blocks)
    })

    fun isBlocked(id: String) = blocks.contains(id)

    /**
     * This flag is stored under its own key and is read from storage on every access, unlike the
     * cached set.
     */
    var textsPaused: Boolean
        get() = prefs.get<Boolean>("block_text_paused") ?: false
        set(value) = prefs.put("block_text_paused", value)
}
