/*
 * Reads the current "style" extra and marks its row. It binds the three rows so that a tap returns
 * result code 103 with the row's number and closes the screen.
 */
package com.eldezo.wgxtwgxh.timeselect

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.startup.boot.ActivityHelper
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R

/** Lists the call screen's styles; a tap returns 103 with "selectStyle". */
class StyleSelectActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        ActivityHelper.instance.fitTopBar(this, findViewById<RelativeLayout>(R.id.rl_style_top))
        ActivityHelper.instance.setFullScreen(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val style = intent.getIntExtra("style", 0)
        // Rows are numbered from 1, so tv_style_2 stands for style 2 and a style of 0 marks no
        // row.
        listOf(R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3).forEachIndexed { i, id ->
            val row = findViewById<TextView>(id)
            // append adds the mark to whatever text the layout gave the row.
            if (style == i + 1) row.append(" ✓")
            row.setOnClickListener {
                // 103 is passed as the result code itself, in place of RESULT_OK.
                setResult(103, Intent().putExtra("selectStyle", i + 1))
                finish()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_style_select
}
