package app.model

/**
 * Empty sealed base whose covariant type parameter lets SealedBase<Sub> stand where
 * SealedBase<Super> is expected.
 */
sealed class SealedBase<out T>
