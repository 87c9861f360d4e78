/*
 * Gives every activity one fixed setup path: onCreate applies the stored theme and the layout from
 * getLayoutId, then calls the open hooks in the order the class comment lists. Every hook is empty
 * except initStatusBar, so a subclass overrides only the ones it needs and can rely on the order
 * between them. It also offers toast and click helpers for subclasses.
 */
package com.app.ui.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.common.util.ClickBinder
import app.common.util.ToastUtils
import app.common.util.TopBarHelper
import app.storage.network.getTheme as storedTheme

/**
 * Applies the stored theme and the layout, then runs the hooks in this order: initStatusBar,
 * initActivity, initFields, initView(state), initView(), initViews, setupView, observeViewModel,
 * initClick, initListener, initListeners, initData(state), initData(), onViewReady.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme runs before super.onCreate and setContentView so that the inflated views pick
        // up the stored theme's attributes.
        setTheme(storedTheme())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Every hook runs after setContentView, so findViewById works inside any of them.
        initStatusBar()
        initActivity(savedInstanceState)
        initFields()
        initView(savedInstanceState)
        initView()
        initViews()
        setupView(savedInstanceState)
        observeViewModel()
        initClick()
        initListener()
        initListeners()
        initData(savedInstanceState)
        initData()
        onViewReady()
    }

    open fun initStatusBar() {
        TopBarHelper.initStatusBar(this)
    }

    open fun initActivity(savedInstanceState: Bundle?) {}
    open fun initFields() {}
    open fun initView(savedInstanceState: Bundle?) {}
    open fun initView() {}
    open fun initViews() {}
    open fun setupView(savedInstanceState: Bundle?) {}
    open fun observeViewModel() {}
    open fun initClick() {}
    open fun initListener() {}
    open fun initListeners() {}
    open fun initData(savedInstanceState: Bundle?) {}
    open fun initData() {}
    open fun onViewReady() {}

    /**
     * toastError and toastSuccess both show the message through ToastUtils.show in exactly the
     * same way.
     */
    fun toastError(msg: String?) = ToastUtils.show(msg)

    fun toastSuccess(msg: String?) = ToastUtils.show(msg)

    /** Runs [block] on the main thread. */
    fun dismissDialog(block: () -> Unit) = runOnUiThread(block)

    /**
     * Extension for subclasses, written as view.clickShakeLess { ... }; the handling is left to
     * ClickBinder.bind.
     */
    fun View.clickShakeLess(block: () -> Unit) = ClickBinder.bind(this, block)
}
