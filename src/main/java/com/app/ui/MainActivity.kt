/*
 * Hosts five tab fragments in one container and switches between them as the tab bar is tapped.
 * initActivity creates the first fragment, shows it through setupDefaultTab, then wires each tab
 * layout to its click handler. Each handler returns early if its tab is already selected.
 * Otherwise it calls resetTabStates, hides every fragment created so far, then shows its own
 * fragment, or creates and adds it on first use, restyles its tab and commits, all in one
 * transaction. Fragments stay in fields once created, so returning to a tab only unhides it, and
 * the back key must be pressed twice within two seconds to finish.
 */
package com.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.obmeren.tools.ui.notes.NoteListFragment
import com.obmeren.app.documents.DocumentListFragment
import com.eldezo.wgxtwgxh.pet.PetListFragment
import com.eldezo.wgxtwgxh.photodetail.HomeFragment
import com.eldezo.wgxtwgxh.timeselect.MultiCallFragment
import com.app.ui.base.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.zs.scan.turing.ui.splash.SplashActivity

/**
 * 主界面 - 标签页容器
 */
class MainActivity : BaseActivity() {

    /**
     * Each field stays null until its tab is first opened; the click handlers use null to choose
     * between add and show, and hideAllFragments skips null fields.
     */
    var tabOneFragment: HomeFragment? = null
    var tabTwoFragment: DocumentListFragment? = null
    var tabThreeFragment: MultiCallFragment? = null
    var tabFourFragment: NoteListFragment? = null
    var tabFiveFragment: PetListFragment? = null

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always take the hint branch.
     */
    var lastBackPressTime: Long = 0
    /**
     * Written to and read back from the instance state bundle under "last_position".
     */
    var lastPosition = 0

    override fun getLayoutId(): Int = 2131427359

    override fun initActivity(savedInstanceState: Bundle?) {
        // 从保存的状态恢复时，重新从启动页开始
        if (savedInstanceState != null) {
            // NEW_TASK together with CLEAR_TASK clears the current task before the splash activity
            // starts, so it becomes the task's root.
            val intent = Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }

        val currentTime = System.currentTimeMillis()

        // setupDefaultTab dereferences this field with !!, so it must be set before that call; the
        // null check keeps any instance that already exists.
        if (tabOneFragment == null) {
            tabOneFragment = HomeFragment()
        }

        setupDefaultTab()

        // Each listener passes the clicked view to its handler, but the handlers look their views
        // up by ID instead of using it.
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_one).setOnClickListener { onTabOneClick(it) }
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_two).setOnClickListener { onTabTwoClick(it) }
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_three).setOnClickListener { onTabThreeClick(it) }
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_four).setOnClickListener { onTabFourClick(it) }
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_five).setOnClickListener { onTabFiveClick(it) }
    }

    override fun initData() {}

    /**
     * Sets dark status bar text through ImmersionBar, adds the first fragment to fl_container and
     * styles tab one as selected with the same color and icon that onTabOneClick applies. Because
     * ll_one ends up selected, tapping it does nothing until another tab is chosen.
     */
    fun setupDefaultTab() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // add keeps the fragment attached, so later switches can hide and show it without
        // recreating it.
        transaction.add(com.zs.scan.turing.R.id.fl_container, tabOneFragment!!).commit()
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_one).setTextColor(resources.getColor(2131034145))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_one).setImageResource(2131493024)
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_one).isSelected = true
    }

    private fun onTabOneClick(v: View) {
        // The selected flag on the tab layout records which tab is active; tapping the active tab
        // returns before a transaction is begun.
        if (findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_one).isSelected) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The reset must run before this tab is styled below, or it would clear the new selection
        // along with the old one.
        resetTabStates()
        // Hiding the others and showing this one share a transaction, so the visible fragment
        // changes in a single commit.
        hideAllFragments(transaction)
        tabOneFragment?.let { transaction.show(it) } ?: run {
            tabOneFragment = HomeFragment()
            tabOneFragment?.let { transaction.add(com.zs.scan.turing.R.id.fl_container, it) }
        }
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_one).setTextColor(resources.getColor(2131034145))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_one).setImageResource(2131493024)
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_one).isSelected = true
        transaction.commit()
    }

    private fun onTabTwoClick(v: View) {
        // Same flow as onTabOneClick with tab two's views, icon and fragment.
        if (findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_two).isSelected) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        resetTabStates()
        hideAllFragments(transaction)
        // Example: on the first tap of tab two the field is null, so a DocumentListFragment is
        // created, stored and added; later taps find it stored and only show it.
        tabTwoFragment?.let { transaction.show(it) } ?: run {
            tabTwoFragment = DocumentListFragment()
            tabTwoFragment?.let { transaction.add(com.zs.scan.turing.R.id.fl_container, it) }
        }
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_two).setTextColor(resources.getColor(2131034145))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_two).setImageResource(2131493016)
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_two).isSelected = true
        transaction.commit()
    }

    private fun onTabThreeClick(v: View) {
        // Same flow as onTabOneClick with tab three's views, icon and fragment.
        if (findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_three).isSelected) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        resetTabStates()
        hideAllFragments(transaction)
        tabThreeFragment?.let { transaction.show(it) } ?: run {
            tabThreeFragment = MultiCallFragment()
            tabThreeFragment?.let { transaction.add(com.zs.scan.turing.R.id.fl_container, it) }
        }
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_three).setTextColor(resources.getColor(2131034145))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_three).setImageResource(2131493026)
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_three).isSelected = true
        transaction.commit()
    }

    private fun onTabFourClick(v: View) {
        // Same flow as onTabOneClick with tab four's views, icon and fragment.
        if (findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_four).isSelected) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        resetTabStates()
        hideAllFragments(transaction)
        tabFourFragment?.let { transaction.show(it) } ?: run {
            tabFourFragment = NoteListFragment()
            tabFourFragment?.let { transaction.add(com.zs.scan.turing.R.id.fl_container, it) }
        }
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_four).setTextColor(resources.getColor(2131034145))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_four).setImageResource(2131493014)
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_four).isSelected = true
        transaction.commit()
    }

    private fun onTabFiveClick(v: View) {
        // Same flow as onTabOneClick with tab five's views, icon and fragment.
        if (findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_five).isSelected) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        resetTabStates()
        hideAllFragments(transaction)
        tabFiveFragment?.let { transaction.show(it) } ?: run {
            tabFiveFragment = PetListFragment()
            tabFiveFragment?.let { transaction.add(com.zs.scan.turing.R.id.fl_container, it) }
        }
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_five).setTextColor(resources.getColor(2131034145))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_five).setImageResource(2131493028)
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_five).isSelected = true
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState) }
    override fun onResume() { super.onResume() }
    override fun onDestroy() { super.onDestroy() }

    // 两秒内再按一次返回键才退出
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a hint at 10000 ms followed by a press at 11500 ms gives 1500, which is not
        // over 2000, so the activity finishes. A press at 12500 ms gives 2500, which shows the
        // hint again and restarts the window. A gap of exactly 2000 ms finishes.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    /**
     * Queues hide only for fragments that exist; hidden fragments stay attached with their state,
     * and the caller adds its show or add step to the same transaction before committing.
     */
    fun hideAllFragments(transaction: FragmentTransaction) {
        tabOneFragment?.let { transaction.hide(it) }
        tabTwoFragment?.let { transaction.hide(it) }
        tabThreeFragment?.let { transaction.hide(it) }
        tabFourFragment?.let { transaction.hide(it) }
        tabFiveFragment?.let { transaction.hide(it) }
    }

    /**
     * Sets every tab to unselected with one shared text color and a separate unselected icon for
     * each; the calling handler then restyles only its own tab.
     */
    fun resetTabStates() {
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(com.zs.scan.turing.R.id.ll_five).isSelected = false
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_one).setTextColor(resources.getColor(2131034187))
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_two).setTextColor(resources.getColor(2131034187))
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_three).setTextColor(resources.getColor(2131034187))
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_four).setTextColor(resources.getColor(2131034187))
        findViewById<TextView>(com.zs.scan.turing.R.id.tv_five).setTextColor(resources.getColor(2131034187))
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_one).setImageResource(2131493025)
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_two).setImageResource(2131493017)
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_three).setImageResource(2131493027)
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_four).setImageResource(2131493015)
        findViewById<ImageView>(com.zs.scan.turing.R.id.iv_five).setImageResource(2131493029)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = super.onKeyUp(keyCode, event)
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which matches the field's initial value.
        lastPosition = savedInstanceState.getInt("last_position")
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }
}
