/*
 * Accepts only purchase events whose type is exactly "emoji".
 */
package app.status

import app.model.PurchaseEvent
import io.reactivex.functions.Predicate

object EmojiEventFilter : Predicate<PurchaseEvent> {
  override fun test(event: PurchaseEvent): Boolean = event.type == "emoji"
}
