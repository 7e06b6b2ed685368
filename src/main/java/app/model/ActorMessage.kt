/*
 * Holds message text tied to an actor name, with a seen flag and an optional timestamp.
 */
package app.model

import java.util.Date

class ActorMessage(val actorName: String,
                   val message: String,
                   val seen: Boolean,
                   val timestamp: Date?)
