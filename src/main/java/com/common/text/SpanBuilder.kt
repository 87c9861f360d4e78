/*
 * Appends pieces to a SpannableStringBuilder and remembers where the last piece starts. Each style
 * call spans from that start to the end, so a style must come after the append it belongs to, and
 * create() sets the result on the TextView.
 */
package com.common.text

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds a TextView's text piece by piece; each style applies to the piece appended last. */
class SpanBuilder private constructor(private val view: TextView) {
    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(piece: CharSequence) = apply {
        // Example: append("ab") then append("cd") leaves start at 2, so a following color covers
        // only "cd".
        start = text.length
        text.append(piece)
    }

    fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

    /**
     * The TextView needs LinkMovementMethod, or taps never reach the ClickableSpan.
     */
    fun setClickSpan(span: ClickableSpan) = span(span).apply { view.movementMethod = LinkMovementMethod.getInstance() }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside this span.
     */
    private fun span(what: Any) = apply { text.setSpan(what, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun create() {
        view.text = text
    }

    companion object {
        fun with(view: TextView) = SpanBuilder(view)
    }
}
