/*
 * Predicate that passes only purchase events whose type is the string ads.
 */
package advicelist

import io.reactivex.functions.Predicate
import app.model.PurchaseEvent

internal object PurchaseEventFilter : Predicate<PurchaseEvent> {
    override fun test(entry: PurchaseEvent) = entry.type == "ads"
}
