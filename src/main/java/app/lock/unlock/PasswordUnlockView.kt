/*
 * Results a password unlock presenter reports back to the lock screen.
 */
package app.lock.unlock

interface PasswordUnlockView {
    fun onUnlockSuccess ()
    fun onUnlockFailed ()
}
