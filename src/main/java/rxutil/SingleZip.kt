/*
 * Combines the success values of two Singles into one Pair, and an error from either fails it.
 */
package rxutil

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction

object SingleZip {
    fun <T, U> zipToPair(s1: SingleSource<T>, s2: SingleSource<U>): Single<Pair<T, U>> {
        return Single.zip(s1, s2, BiFunction<T, U, Pair<T, U>> { t, u -> Pair(t, u) })
    }
}
