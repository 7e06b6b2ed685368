package app.prefs

import gs.b_2
import gs.t_2
import java.util.concurrent.Callable

class FollowCache(private val prefs: PaperPreferences) {
    private val key = "follows"
    /**
     * An ArrayList keeps duplicates. Adding an id twice stores it twice, and removeFollow drops
     * only the first occurrence.
     */
    private val follows: ArrayList<String> = prefs.get(key) ?: ArrayList()

    fun addFollow(id: String) = b_2.a(Callable {
        follows.add(id)
        prefs.put(key, follows)
    })

    fun addFollows(ids: List<String>) = b_2.a(Callable {
        follows.addAll(ids)
        prefs.put(key, follows)
    })

    fun removeFollow(id: String) = b_2.a(Callable {
        follows.remove(id)
        prefs.put(key, follows)
    })

    fun loadFollows(): t_2<List<String>> {
        return t_2.b(Callable { follows })
    }

    /**
     * The check runs against the in-memory list, not storage.
     */
    fun isFollowing(id: String): t_2<Boolean> = t_2.b(Callable {
        follows.contains(id)
    })
}
