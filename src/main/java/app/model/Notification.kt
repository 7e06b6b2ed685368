/*
 * Describes one notification for a user: its action, action id, optional extra text, read state
 * and update time.
 */
package app.model

import java.util.Date

data class Notification(val user: User,
                        val action: NotificationAction,
                        val actionId: String,
                        val additional: String?,
                        var isRead: Boolean,
                        val updatedAt: Date)
