package pn

/** A range of a text field, start before end. */
data class TextSelection(val start: Int, val end: Int) {
    val isEmpty get() = start == end
}

object Selections {
    @JvmStatic
    fun between(a: Int, b: Int) = TextSelection(minOf(a, b).coerceAtLeast(0), maxOf(a, b).coerceAtLeast(0))
}
