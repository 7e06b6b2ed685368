/*
 * Commands a lock timeout presenter sends to show or remove the lock.
 */
package app.lock.timeout

interface LockTimeoutView {
    fun showLock()
    fun hideLock()
}
