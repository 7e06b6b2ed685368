/*
 * Carries a purchase event described only by its type string.
 */
package app.model

data class PurchaseEvent(val type: String)
