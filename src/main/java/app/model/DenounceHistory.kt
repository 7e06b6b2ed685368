/*
 * A user's complaint causes paired with a timeline of account changes.
 */
package app.model

class DenounceHistory(val causes: List<DenounceCause>, val timeline: List<AccountChange>)
