package com.app.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/** Creates the view model the subclass gives on first use; observeViewModel runs after initViews. */
abstract class BaseListFragment<VM : ViewModel> : BaseFragment() {

    val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    open fun observeViewModel() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base hooks, so initView and initViews have set up the views before
        // observers attach.
        observeViewModel()
    }
}
