/*
 * A usage count together with the time of the last counted use.
 */
package app.model

import java.util.Date

data class LimitData(
        val last: Date,
        val total: Int)
