/*
 * Sets up the top bar and title, opens FeedbackActivity from the feedback row, binds four rows to
 * WebActivityLauncher, and shows the version name.
 */
package com.obmeren.app.documents

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.common.util.TopBarHelper
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R
import common.core.util.AppInfo
import launcher.WebActivityLauncher

/** Feedback, the four agreement pages SplashActivity stores, and the version. */
class SettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_setting

    override fun initView() {
        TopBarHelper.setup(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_feedback).setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }
        // Each of the four rows gets its own key and title, so changing a key changes which stored
        // page that row opens.
        openPage(R.id.tv_privacy, "privacy_agreement", "隐私政策")
        openPage(R.id.tv_user, "user_agreement", "用户协议")
        openPage(R.id.tv_sdk, "sdk_list_agreement", "第三方SDK清单")
        openPage(R.id.tv_info, "detailed_list_agreement", "个人信息收集清单")
        findViewById<TextView>(R.id.tv_version).text = "当前版本 " + AppInfo.versionName
    }

    /**
     * On tap, the row passes its key, its title and 1 to WebActivityLauncher.open; tv_privacy, for
     * example, uses "privacy_agreement".
     */
    private fun openPage(id: Int, key: String, title: String) =
        findViewById<TextView>(id).setOnClickListener { WebActivityLauncher.open(this, key, title, 1) }
}
