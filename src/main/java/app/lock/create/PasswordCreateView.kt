/*
 * Callback a password-creation screen receives once the password is stored.
 */
package app.lock.create

interface PasswordCreateView {
    fun onPasswordCreated()
}
