/*
 * A TextWatcher whose three callbacks are all empty, so attaching it to the phone field has no
 * effect on input.
 */
package com.obmeren.app.documents

import android.text.Editable
import android.text.TextWatcher

class FeedbackTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
