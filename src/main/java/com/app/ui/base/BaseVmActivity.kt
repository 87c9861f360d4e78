package com.app.ui.base

import androidx.lifecycle.ViewModel

/** Creates the view model the subclass gives on first use. */
abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {

    val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    /**
     * The viewModel property already compiles to getViewModel() on the JVM; this name avoids the
     * clash.
     */
    @JvmName("requireViewModel")
    fun getViewModel(): VM = viewModel
}
