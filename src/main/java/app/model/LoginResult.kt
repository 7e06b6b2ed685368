/*
 * Login response with the user, token, status and an optional following list.
 */
package app.model

data class LoginResult (val user : User,
                        val token : String,
                        val status : String,
                        val following : List<String>?)
