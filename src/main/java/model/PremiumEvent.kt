package model

/** One-off events of the premium screen. */
enum class PremiumEvent {
    /** A premium purchase was verified: the screen closes. */
    Close
}
