/*
 * The case of SealedBase that carries a value of type T.
 */
package app.model

class Success<out T>(val value: T): SealedBase<T>()
