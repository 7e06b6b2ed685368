/*
 * An object standing for the no-value case of SealedBase, usable for any type.
 */
package app.model

object Empty : SealedBase<Nothing>()
