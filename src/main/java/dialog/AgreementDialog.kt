/*
 * Shows a title-less consent dialog with linked privacy-policy and user-agreement text, and
 * reports the user's choice through AgreementListener. The companion show() sets the listener and
 * owner activity before calling show(), so both are in place when onCreate builds the layout and
 * the text. Each link goes through AgreementLinks, which records a preference flag and then opens
 * a web page via WebActivityLauncher. Agree calls onAgree and then dismisses, cancel calls
 * onRefuse and leaves the dialog open, and the back key finishes the owner activity.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.umeng.umzid.R
import com.common.text.SpanBuilder
import com.zs.scan.turing.R.id

import app.common.util.PrefsUtil
import launcher.WebActivityLauncher

class AgreementDialog(context: Context) : Dialog(context) {

    private var listener: AgreementListener? = null

    interface AgreementListener {
        fun onAgree()
        fun onRefuse()
    }

    companion object {
        fun show(activity: Activity?, listener: AgreementListener?) {
            // A null activity shows nothing, and the listener is dropped.
            if (activity == null) {
                return
            }
            AgreementDialog(activity).apply {
                this.listener = listener
                // onKeyDown finishes this ownerActivity. A dialog built without this helper has no
                // owner, so back does nothing there.
                ownerActivity = activity
                show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(2131427418)
        // Outside taps are ignored and back is handled in onKeyDown, so the dialog cannot be
        // cancelled by the usual gestures.
        setCanceledOnTouchOutside(false)

        // Clears the default window background and stretches the dialog to full width, with its
        // height fitting the content.
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
        )

        setupAgreementText()
    }

    /**
     * Every key returns true, so none reaches the default handling. Back never simply dismisses
     * the dialog; it finishes the owner activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            ownerActivity?.finish()
        }
        return true
    }

    private fun setupAgreementText() {
        // 加载同意按钮图片
        Glide.with(context).load(2131492939).into(findViewById<ImageView>(id.iv_agree))

        // 设置标题
        findViewById<TextView>(id.tv_title).text =
            "欢迎使用" + context.getString(R.string.app_name)

        // 设置协议内容
        val tvAgreement = findViewById<TextView>(id.tv_agreement)
        // Hides the highlight Android draws behind a ClickableSpan while it is tapped.
        tvAgreement.highlightColor = android.graphics.Color.TRANSPARENT

        val builder = SpanBuilder.with(
            findViewById(id.tv_agreement)
        )

        builder.append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
        builder.append("《隐私政策》")
        builder.setForegroundColor(Color.parseColor("#2D4FFF"))
        // The span keeps the link blue and underlined in place of the default link drawing, and a
        // tap opens the privacy page.
        builder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementLinks.openPrivacyPolicy(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#2D4FFF")
                    ds.isUnderlineText = true
                }
            })
        builder.append("和")
        builder.append("《用户服务协议》")
        builder.setForegroundColor(Color.parseColor("#2D4FFF"))
        builder.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementLinks.openUserAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#2D4FFF")
                    ds.isUnderlineText = true
                }
            })
        builder.append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")

        builder.create()

        // 取消按钮点击事件
        findViewById<TextView>(id.tv_cancel).setOnClickListener {
            // A listener must be set before either button is tapped, because it is dereferenced
            // with !!. Refusing leaves the dialog showing.
            listener!!.onRefuse()
        }

        // 同意按钮点击事件
        findViewById<ImageView>(id.iv_agree).setOnClickListener {
            // This is the only place in the class that dismisses the dialog.
            listener!!.onAgree()
            dismiss()
        }
    }

    fun setListener(listener: AgreementListener?) {
        this.listener = listener
    }

    object AgreementLinks {
        fun openPrivacyPolicy(context: Context) {
            // Both links set agreementDialogIsClick to true before the page opens.
            PrefsUtil.put("agreementDialogIsClick", true)
            WebActivityLauncher.open(
                context,
                "privacy_agreement",
                "隐私政策",
                1
            )
        }

        fun openUserAgreement(context: Context) {
            PrefsUtil.put("agreementDialogIsClick", true)
            WebActivityLauncher.open(
                context,
                "user_agreement",
                "用户协议",
                1
            )
        }
    }
}
