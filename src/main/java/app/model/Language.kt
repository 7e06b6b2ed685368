/*
 * Holds a language's type key, a flag Int and its display name.
 */
package app.model

data class Language(
        val type : String,
        val flag : Int,
        val name : String)
