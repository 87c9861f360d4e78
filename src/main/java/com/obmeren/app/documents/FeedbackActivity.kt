/*
 * Runs a feedback screen where the user types a message, enters an 11-digit phone number and picks
 * a feedback type before submitting. The radio listener writes the type into feedbackType, and
 * submitFeedback reads it back when it builds a FeedbackRequest for viewModel.getFeedback. Each
 * string the view model then posts to feedbackData is shown as a toast and closes the screen. The
 * dialog field holds one Dialog, created on first use and reused for the contact popup, whose
 * button copies a fixed number to the clipboard.
 */
package com.obmeren.app.documents

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.app.ui.base.BaseVmActivity
import com.app.viewmodel.FeedbackViewModel
import com.app.bean.FeedbackRequest
import com.zs.scan.turing.R

import app.storage.network.ThemeStore
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

import app.common.util.TopBarHelper
import common.core.util.StringUtils
import app.common.util.ToastUtils
import common.core.util.AppInfo
import app.common.util.PrefsUtil
import common.verify.util.PhoneValidator

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    /**
     * Stays 1 until a radio button in rg_feedback is checked, and is read only when the request is
     * built.
     */
    private var feedbackType = 1 // 反馈类型：1、2、3、99，随选中的单选按钮变化
    /**
     * Created lazily by showContactDialog and then kept, so dismissDialog can reach the same
     * instance.
     */
    private var dialog: Dialog? = null

    /**
     * Resolves the view model through Koin's getViewModel, imported under another name to avoid a
     * clash with the base class member.
     */
    override fun createViewModel(): FeedbackViewModel = koinViewModel(clazz = FeedbackViewModel::class)

    // 意见反馈页面布局
    override fun getLayoutId() = 2131427358
    override fun onViewReady() {

    }

    override fun observeViewModel() {
        // Every posted value, whatever its text, is toasted and then finishes the activity.
        viewModel.feedbackData.observe(this) {
            showToastAndFinish(it)
        }
    }

    private fun showToastAndFinish(it: String) {
        ToastUtils.showToast(it)
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Writes true under both keys every time this screen is created.
        PrefsUtil.put("isFirst",true)
        PrefsUtil.put("isFirst1",true)

        val rlTop: RelativeLayout = findViewById(R.id.rl_top)
        TopBarHelper.setup(this, rlTop)
        TopBarHelper.setLightMode(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }

        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        // A missing or empty "feedbackTitle" extra keeps the default title, and any other value
        // replaces it.
        if (intent?.getStringExtra("feedbackTitle").isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        }else{
            findViewById<TextView>(R.id.tv_title).text = intent?.getStringExtra("feedbackTitle")
        }
        val etIdea: EditText = findViewById(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Checks the untrimmed length, so the toast fires on every edit once 200
                // characters are reached.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.showToast("已达到最大输入限制")
                }
                val textNum = findViewById<EditText>(R.id.et_idea).text.toString().trim()
                // When the trimmed text is empty the counter is left as it was, so deleting the
                // last character does not reset it.
                if (textNum.isEmpty()){
                    return
                }else{
                    // The count uses the trimmed text, so "  ab " shows "2/200".
                    findViewById<TextView>(R.id.tv_number).text =
                        findViewById<EditText>(R.id.et_idea).text.toString().trim().length.toString() + "/200"
                }
            }
        })
        val etPhone: EditText = findViewById(R.id.et_phone)
        etPhone.addTextChangedListener(FeedbackTextWatcher())
        val rgFeedback: RadioGroup = findViewById(R.id.rg_feedback)
        rgFeedback.setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(group, checkedId)
        }
        // setOnClickListener replaces the listener set earlier, so closeActivity is the one that
        // runs; both of them finish.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { closeActivity(it) }
        // 提交反馈按钮
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { submitFeedback(it) }
        // 联系客服按钮
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactServiceClick(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun closeActivity(it: View?) {
        finish()
    }

    private fun onContactServiceClick(view: View) {
        showContactDialog()
    }

    /**
     * Maps rb_jy, rb_ts, rb_gz and rb_qt to 1, 2, 3 and 99, tints the checked button in the
     * selected colour and tints the other three as unselected. Any other id changes nothing.
     */
    private fun onFeedbackTypeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                setRadioButtonSelected(
                    R.id.rb_jy, true
                )
                setRadioButtonSelected(R.id.rb_ts, false)
                setRadioButtonSelected(R.id.rb_gz, false)
                setRadioButtonSelected(R.id.rb_qt, false)
            }

            R.id.rb_ts -> {
                feedbackType = 2
                setRadioButtonSelected(R.id.rb_jy, false)
                setRadioButtonSelected(
                    R.id.rb_ts, true
                )
                setRadioButtonSelected(R.id.rb_gz, false)
                setRadioButtonSelected(R.id.rb_qt, false)
            }

            R.id.rb_gz -> {
                feedbackType = 3
                setRadioButtonSelected(R.id.rb_jy, false)
                setRadioButtonSelected(
                    R.id.rb_ts, false
                )
                setRadioButtonSelected(R.id.rb_gz, true)
                setRadioButtonSelected(R.id.rb_qt, false)

            }

            R.id.rb_qt -> {
                feedbackType = 99
                setRadioButtonSelected(R.id.rb_jy, false)
                setRadioButtonSelected(
                    R.id.rb_ts, false
                )
                setRadioButtonSelected(R.id.rb_gz, false)
                setRadioButtonSelected(R.id.rb_qt, true)
            }

            else -> {}
        }
    }

    private fun setRadioButtonSelected(buttonId: Int, selected: Boolean) {
        val rbIdea: RadioButton = findViewById(buttonId)
        // 选中与未选中时的颜色资源
        val typeface = if (selected) resources.getColor(2131034170) else resources.getColor(2131034173)
        // Passes the chosen colour to ThemeStore.applyTint for this button.
        ThemeStore.applyTint(rbIdea, typeface)
    }

    private fun submitFeedback(it: View) {
        // Rejects any phone whose raw length is not 11, or which PhoneValidator refuses, before
        // the message is looked at.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 ||
            !PhoneValidator.isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())
        ) {
            ToastUtils.showToast("请输入正确的手机号码")
            return
        } else if (StringUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) ||
            StringUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) ||
            findViewById<EditText>(R.id.et_phone).text.toString().length != 11
        ) {
            ToastUtils.showToast("反馈内容或者联系人不能为空")
            return
        } else {
            val feedbackRequest = FeedbackRequest().apply {
                appSource = "tlsmw"
                appVersion = AppInfo.versionName
                deviceId = DeviceInfo.getDeviceId()
                content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                // The trimmed phone is sent, although the checks above ran on the untrimmed text.
                contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                feedbackType = this@FeedbackActivity.feedbackType
            }
            viewModel.getFeedback(feedbackRequest)
        }
    }

    fun showContactDialog() {
        // Reusing the instance keeps one popup; setContentView still runs on every call, so the
        // listeners are bound again to the new views.
        if (dialog == null) {
            dialog = Dialog(this, 2131755240)
        }
        // 联系客服弹窗布局
        dialog!!.setContentView(2131427407)
        val ivCancelVerify = dialog!!.findViewById<View>(R.id.iv_cancel_verify)
        val tvCopyQq = dialog!!.findViewById<View>(R.id.tv_copy_qq)
        ivCancelVerify.setOnClickListener { dismissDialog(it) }
        tvCopyQq.setOnClickListener { copyQqNumber(it) }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    private fun dismissDialog(it: View) {
        // The dialog is non-null here, because this is only reachable from a view inside the shown
        // dialog.
        dialog!!.dismiss()
    }

    private fun copyQqNumber(it: View) {
        //获取剪贴板管理器：
        val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        //创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("Label", "100000001")
        //将ClipData内容放到系统剪贴板里
        cm.setPrimaryClip(mClipData)
        // Uses the application context, so the toast does not hold a reference to the activity.
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }
}
