/*
 * Tracks followed ids in a list loaded once from the "follows" key. Each change runs when the
 * returned Completable is subscribed and rewrites the full list to storage, while reads query only
 * the in-memory list.
 */
package app.prefs

import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable

class FollowCache(private val prefs: PaperPreferences) {
    private val key = "follows"
    /**
     * Because this is a list, adding the same id twice stores it twice, and removeFollow then
     * drops only the first match.
     */
    private val follows: ArrayList<String> = prefs.get(key) ?: ArrayList()

    fun addFollow(id: String) = Completable.fromCallable(Callable {
        follows.add(id)
        prefs.put(key, follows)
    })

    fun addFollows(ids: List<String>) = Completable.fromCallable(Callable {
        follows.addAll(ids)
        prefs.put(key, follows)
    })

    fun removeFollow(id: String) = Completable.fromCallable(Callable {
        follows.remove(id)
        prefs.put(key, follows)
    })

    fun loadFollows(): Single<List<String>> {
        return Single.fromCallable(Callable { follows })
    }

    fun isFollowing(id: String): Single<Boolean> = Single.fromCallable(Callable {
        follows.contains(id)
    })
}
