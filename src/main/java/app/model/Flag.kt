/*
 * Wraps one boolean, which defaults to true when none is passed.
 */
package app.model

class Flag(val value: Boolean = true)
