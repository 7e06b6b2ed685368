package rl

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.widget.EditText
import com.landatro.ombroamigo.widget.richedit.RichEditToolbar
import pn.Selections
import pn.TextSelection
import sl.TextStyle

/**
 * The rich text of a field: styles put on the selected text (or on what is typed next when
 * nothing is selected), the toolbar kept in step with the styles under the cursor, and HTML out
 * and in.
 */
class RichEditHelper(private val edit: EditText) {
    var toolbar: RichEditToolbar? = null
    private var nightMode = false
    private val pending = mutableListOf<TextStyle>()

    fun setNightMode(nightMode: Boolean) { this.nightMode = nightMode }

    private val text: Editable get() = edit.text

    /** Puts a style on the selection. */
    fun applyStyle(type: RichEditStyle, value: Int?, selection: TextSelection) {
        val style = type.toTextStyle(value)
        if (selection.isEmpty) {
            pending.removeAll { type.styleClass().isInstance(it) }
            pending.add(style)
            return
        }
        clear(type, selection)
        text.setSpan(style.span(), selection.start, selection.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        refresh()
    }

    /** Puts a style on the selection, or takes it off when the selection has it. */
    fun toggleStyle(type: RichEditStyle) {
        val selection = Selections.between(edit.selectionStart, edit.selectionEnd)
        if (stylesIn(selection).any { type.styleClass().isInstance(it) } || pending.any { type.styleClass().isInstance(it) }) {
            clearStyle(type)
        } else {
            applyStyle(type, null, selection)
        }
    }

    /** Takes a style off the selection. */
    fun clearStyle(type: RichEditStyle) {
        pending.removeAll { type.styleClass().isInstance(it) }
        clear(type, Selections.between(edit.selectionStart, edit.selectionEnd))
        refresh()
    }

    private fun clear(type: RichEditStyle, selection: TextSelection) {
        if (selection.isEmpty) return
        text.getSpans(selection.start, selection.end, Any::class.java)
            .filter { type.styleClass().isInstance(TextStyle.of(it)) }
            .forEach { span ->
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                val style = TextStyle.of(span)!!
                text.removeSpan(span)
                // The parts outside the selection keep the style.
                if (start < selection.start) text.setSpan(style.span(), start, selection.start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                if (end > selection.end) text.setSpan(style.span(), selection.end, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
    }

    private fun stylesIn(selection: TextSelection): List<TextStyle> =
        text.getSpans(selection.start, selection.end, Any::class.java).mapNotNull(TextStyle::of)

    fun onSelectionChanged(selStart: Int, selEnd: Int) {
        pending.clear()
        refresh()
    }

    private fun refresh() {
        val selection = Selections.between(edit.selectionStart, edit.selectionEnd)
        toolbar?.setCurrentState((stylesIn(selection) + pending).toTypedArray())
    }

    /** Typed text takes the styles chosen with nothing selected. */
    fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        if (lengthAfter <= 0 || pending.isEmpty() || text !is Editable) return
        pending.forEach { text.setSpan(it.span(), start, start + lengthAfter, Spanned.SPAN_EXCLUSIVE_INCLUSIVE) }
    }

    /** The field's text as HTML, without the paragraph around it. */
    fun getHtml(): String = Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
        .trim()
        .removePrefix("<p dir=\"ltr\">")
        .removeSuffix("</p>")
        .trim()

    fun setHtml(html: String, addExtraLine: Boolean) {
        edit.setText(Html.fromHtml(html + if (addExtraLine) "<br>" else "", Html.FROM_HTML_MODE_COMPACT))
    }
}
