/*
 * Carries only a message date, so two instances are equal when their dates are equal.
 */
package app.model

import java.util.Date

data class NewMessage(val date: Date)
