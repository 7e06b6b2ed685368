package app.model

/**
 * Plain class, so equality is by reference; either list may be empty.
 */
class Activity2(val causes: List<Notification2>, val timeline: List<AccountChange>)
