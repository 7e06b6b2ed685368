/*
 * Possible states of a message: sending, error, completed or historic.
 */
package app.model

enum class MessageState {SENDING, ERROR, COMPLETED, HISTORIC}
