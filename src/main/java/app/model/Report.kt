/*
 * A complaint tally for one user: cause, distinct and total counts, update time.
 */
package app.model

import java.util.Date

data class Report(
        val user: User,
        val cause: String,
        val totalDistinct: Int,
        val total: Int,
        val updated: Date) {

    /**
     * Replaces the data-class default, printing the fields under a fixed label instead of the
     * class name.
     */
    override fun toString(): String =
            "Quaviren(user=$user, cause=$cause, totalDistinct=$totalDistinct, total=$total, updated=$updated)"
}
