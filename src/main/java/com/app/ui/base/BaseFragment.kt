/*
 * Inflates the layout from getLayoutId and maps lifecycle callbacks onto empty hooks, as the class
 * comment lists. The firstResume flag ties onViewCreated to onResume, so the one-time hooks run
 * again each time the view is recreated, not just once per fragment instance.
 */
package com.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * onCreate runs onCreateHook; each new view runs initView, initViews, setupClickListeners; the first
 * resume after each new view runs onFirstShow, onLoadOnce, onRetry; being shown again after hiding
 * runs onNavigateBack.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set to true by each onViewCreated and cleared by the first onResume after it.
     */
    private var firstResume = true

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateHook()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstResume = true
        initView()
        initViews()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Example: the view is created, resumed, paused and resumed again, so the hooks run only
        // on the first resume. After the view is destroyed and rebuilt, they run once more.
        if (firstResume) {
            firstResume = false
            onFirstShow()
            onLoadOnce()
            onRetry()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The framework only calls onHiddenChanged for show and hide transactions, so
        // onNavigateBack does not run on the first display.
        if (!hidden) onNavigateBack()
    }

    open fun onCreateHook() {}
    open fun initView() {}
    open fun initViews() {}
    open fun setupClickListeners() {}
    open fun onFirstShow() {}
    open fun onLoadOnce() {}
    open fun onRetry() {}
    open fun onNavigateBack() {}
    open fun clearViewCache() {}
}
