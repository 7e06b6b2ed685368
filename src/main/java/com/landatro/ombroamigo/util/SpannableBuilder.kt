/*
 * Collects text and spans in one SpannableStringBuilder, keeping each open span with its start
 * offset on a stack, so nested pushSpan and popSpan pairs close innermost first.
 */
package com.landatro.ombroamigo.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import java.util.ArrayDeque

/**
 * Builds styled text: every span pushed covers the text appended until its matching popSpan.
 */
class SpannableBuilder {

    private val builder = SpannableStringBuilder()
    private val openSpans = ArrayDeque<Pair<Any, Int>>()

    fun pushSpan(span: Any): SpannableBuilder {
        openSpans.push(span to builder.length)
        return this
    }

    fun append(text: String): SpannableBuilder {
        builder.append(text)
        return this
    }

    fun popSpan(): SpannableBuilder {
        // popSpan with no open span throws because the deque is empty, and spans still open when
        // build runs are never set.
        val (span, start) = openSpans.pop()
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = SpannableStringBuilder(builder)
}
