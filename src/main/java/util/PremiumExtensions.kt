package util

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The drawable of that name, or null when the app has none. */
fun Context.getDrawableByName(name: String): Drawable? =
    resources.getIdentifier(name, "drawable", packageName).takeIf { it != 0 }?.let { ContextCompat.getDrawable(this, it) }

/** The string of that name, or null when the app has none. */
fun Context.getStringByName(name: String): String? =
    resources.getIdentifier(name, "string", packageName).takeIf { it != 0 }?.let { getString(it) }

/** Sets the left, top and right margins, keeping the bottom one. */
fun View.setMargins(left: Int, top: Int, right: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, params.bottomMargin)
    layoutParams = params
}

class SpanBuilder {
    fun bold(text: CharSequence): CharSequence = span(text, StyleSpan(Typeface.BOLD))

    fun relativeSize(proportion: Float, text: CharSequence): CharSequence = span(text, RelativeSizeSpan(proportion))

    operator fun CharSequence.plus(other: CharSequence): CharSequence = SpannableStringBuilder(this).append(other)

    private fun span(text: CharSequence, what: Any) =
        SpannableString(text).apply { setSpan(what, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

fun spannable(block: SpanBuilder.() -> CharSequence): CharSequence = SpanBuilder().block()
