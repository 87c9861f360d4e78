/*
 * Shows a single string resource in the message text view of its inflated layout. The caller may
 * set messageResId before the view is created; otherwise a default string resource is used.
 */
package com.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

class MessageDialog : DialogFragment() {
    var messageResId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427438, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageTextView = requireView().findViewById<TextView>(com.zs.scan.turing.R.id.tvMessage)
        // requireView is safe here because onViewCreated runs after onCreateView has returned the
        // inflated view.
        messageTextView.text = getString(messageResId ?: 2131689520)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
