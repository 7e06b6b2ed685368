/*
 * Zips this Observable with another into pairs, one Pair per matching emission index.
 */
package rxutil

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction

fun <T, U> Observable<T>.zipWithPair(
    other: ObservableSource<U>
): Observable<Pair<T, U>> {
    return this.zipWith(other, BiFunction<T, U, Pair<T, U>> { t, u -> Pair(t, u) })
}
