package app.prefs

import gs.b_2
import java.util.concurrent.Callable

class BlockCache(private val prefs: PaperPreferences) {
    private val key = "blocks"
    /**
     * Read once at construction. Later changes update this copy and write the whole set back.
     */
    private val blocks: HashSet<String> = prefs.get(key) ?: HashSet()

    fun addBlock(id: String) = b_2.a(Callable {
        blocks.add(id)
        prefs.put(key, blocks)
    })

    fun addBlocks(ids: List<String>) = b_2.a(Callable {
        blocks.addAll(ids)
        prefs.put(key, blocks)
    })

    fun removeBlock(id: String) = b_2.a(Callable {
        blocks.remove(id)
        prefs.put(key, blocks)
    })

    fun isBlocked(id: String) = blocks.contains(id)
}
