/*
 * Lists the kinds of change that an AccountChange can record.
 */
package app.model

enum class AccountChangeType {
    NAME,
    DELETED,
    CREATED,
    BLOCKED,
    WARNING
}
