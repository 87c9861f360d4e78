package com.app.viewmodel.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs view-model work on viewModelScope (main thread); a failure is logged instead of crashing.
 */
open class BaseViewModel : ViewModel() {
    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as launch.
     */
    fun launchBlock(block: suspend CoroutineScope.() -> Unit) = launch(block)
}
