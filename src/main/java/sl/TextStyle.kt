/*
 * Maps editor styles to Android spans and back. span() makes a new span object on each call, and
 * of() reads an existing span back into a style, so styles can be compared by type while each
 * range keeps its own span. Colour styles are data classes, so two styles with the same colour are
 * equal.
 */
package sl

import android.graphics.Typeface
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.QuoteSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

/** A style of rich text, and the span that draws it. */
sealed class TextStyle {
    abstract fun span(): Any

    object Bold : TextStyle() { override fun span() = StyleSpan(Typeface.BOLD) }
    object Italic : TextStyle() { override fun span() = StyleSpan(Typeface.ITALIC) }
    object Underline : TextStyle() { override fun span() = UnderlineSpan() }
    object Strikethrough : TextStyle() { override fun span() = StrikethroughSpan() }
    object Quote : TextStyle() { override fun span() = QuoteSpan() }
    data class Color(val color: Int) : TextStyle() { override fun span() = ForegroundColorSpan(color) }
    data class Fill(val color: Int) : TextStyle() { override fun span() = BackgroundColorSpan(color) }

    companion object {
        /** The style a span draws, or null for spans that are no style. */
        fun of(span: Any): TextStyle? = when {
            // StyleSpans for bold-italic or any other typeface style match neither branch and come
            // back as null, so the editor's filters pass over them.
            span is StyleSpan && span.style == Typeface.BOLD -> Bold
            span is StyleSpan && span.style == Typeface.ITALIC -> Italic
            span is UnderlineSpan -> Underline
            span is StrikethroughSpan -> Strikethrough
            span is QuoteSpan -> Quote
            span is ForegroundColorSpan -> Color(span.foregroundColor)
            span is BackgroundColorSpan -> Fill(span.backgroundColor)
            else -> null
        }
    }
}
