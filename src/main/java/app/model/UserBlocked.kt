/*
 * Records a blocked user together with a FeedTab value and a date.
 */
package app.model

import java.util.Date

data class UserBlocked(val user: User,
                       val type: FeedTab,
                       val date: Date)
