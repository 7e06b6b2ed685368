/*
 * Lifecycle of a sent item: in progress, failed, or confirmed.
 */
package app.model

enum class SendStatus { SENDING, ERROR, COMPLETED }
