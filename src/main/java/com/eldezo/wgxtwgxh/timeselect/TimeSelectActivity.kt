/*
 * Shows five fixed time choices, pre-marks the one passed in under "time", and returns the tapped
 * choice to the caller. initView builds the list, attaches TimeAdapter to a non-scrolling vertical
 * RecyclerView, and on tap clears all selections, marks the tapped item and finishes with result
 * code 102 carrying "selectTime".
 */
package com.eldezo.wgxtwgxh.timeselect

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.boot.boot.service.TimeItem
import app.startup.boot.ActivityHelper
import com.app.ui.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zs.scan.turing.R

class TimeSelectActivity : BaseActivity() {

    lateinit var timeItems: ArrayList<TimeItem>
    var adapter: TimeAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        ActivityHelper.instance.fitTopBar(this, findViewById<RelativeLayout>(R.id.rl_time_top))
        ActivityHelper.instance.setFullScreen(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { _: View? ->
            finish()
        }

        // A missing "time" extra gives 0, which matches no item, so nothing starts selected.
        val time = intent.getIntExtra("time", 0)
        timeItems = arrayListOf(
            TimeItem(5, time == 5),
            TimeItem(10, time == 10),
            TimeItem(20, time == 20),
            TimeItem(30, time == 30),
            TimeItem(40, time == 40)
        )

        // Vertical scrolling is switched off for this list.
        val manager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = manager
        adapter = TimeAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = adapter
        adapter?.setNewData(timeItems)
        adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            timeItems.forEach {
                it.selected = false
            }

            timeItems[position].selected = !timeItems[position].selected
            adapter?.notifyDataSetChanged()

            val intent = Intent()
            intent.putExtra("selectTime", timeItems[position].time)
            // Tapping the third row, for example, returns 20 under "selectTime" with code 102.
            setResult(102, intent)
            finish()
        }

    }

    // layout resource of this screen
    override fun getLayoutId() = 2131427372

    override fun initListener() { }
}
