/*
 * Holds one recorded account change: its kind, optional detail and time.
 */
package app.model

import java.util.Date

class AccountChange(val type: AccountChangeType,
                    val detail: String?,
                    val createdAt: Date)
