package app.model

/**
 * Two warnings are equal only when both id and message match.
 */
data class Warning(val id: String, val message: String)
