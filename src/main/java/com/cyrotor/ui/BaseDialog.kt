package com.cyrotor.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog fragment showing getLayoutId; onInitView runs once its view exists. show(fm) and
 * dismiss() may be called from any thread, in any order and more than once.
 */
abstract class BaseDialog : DialogFragment() {

    /**
     * show and dismiss post here, so they run on the main thread in call order.
     */
    private val main = Handler(Looper.getMainLooper())

    abstract fun getLayoutId(): Int

    open fun onInitView(view: View, savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(view, savedInstanceState)
    }

    open fun show(fm: FragmentManager) {
        main.post {
            // Flushes earlier transactions so isAdded is current and a repeated show does not add
            // the dialog twice.
            fm.executePendingTransactions()
            if (!isAdded) showNow(fm, javaClass.simpleName)
        }
    }

    override fun dismiss() {
        // Allows state loss, so a dismiss that arrives after the state is saved does not throw.
        main.post { if (isAdded) dismissAllowingStateLoss() }
    }
}
