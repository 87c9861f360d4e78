/*
 * Decides whether the app can leave the splash screen and when. It first stores the agreement page
 * addresses. Builds whose channel name matches get a fixed set, and all others get a set fetched
 * in a coroutine. It then checks privacy consent. With consent, it plays the Lottie progress
 * animation, requests account keys and schedules a jump to MainActivity after 4000 ms. Without
 * consent, it shows the agreement dialog. Agreeing saves consent and continues, while refusing
 * closes the screen.
 */
package com.zs.scan.turing.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.airbnb.lottie.LottieAnimationView
import com.app.main.AppConfigManager
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.app.ui.MainActivity
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R
import endpoint.ApiClient
import app.policy.consent.PrivacyAgreement
import dialog.AgreementDialog
import common.utils.tools.ChannelUtil
import app.common.util.PrefsUtil
import com.cyrotor.ui.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Nothing here ever assigns it, so the dismiss call in showSplash acts on null.
     */
    private var loadingDialog: LoadingDialog? = null

    private val handler = Handler()
    /**
     * showSplash posts this on mainHandler, which runs it on the UI thread, and onDestroy clears
     * it along with everything else queued there.
     */
    private val jumpRunnable = Runnable { gotoMain() }
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return 2131427374
    }

    override fun initListeners() {

    }

    /**
     * The agreement lookup starts first but does not block. In the remote case, the dialog can
     * appear before the fetched addresses are saved.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initAgreements()
        showPrivacyDialog()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the pending jump if the screen is destroyed during the 4 s wait, so a finished
        // activity never starts MainActivity.
        mainHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Only the back key is consumed. Every other key falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is swallowed while the splash is showing
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showPrivacyDialog() {
        // Consent is stored once. After that, every later launch skips the dialog and goes
        // straight to the splash.
        if (PrivacyAgreement.isAgreementAccepted) {
            startSplash()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.AgreementListener {
                override fun onAgree() {
                    PrivacyAgreement.isAgreementAccepted = true
                    // The config is refreshed only after consent is given, and before the splash
                    // starts.
                    AppConfigManager.getInstance().refreshConfig()
                    startSplash()
                }

                override fun onRefuse() {
                    // Refusing closes the screen without playing the splash or scheduling the
                    // jump.
                    finish()
                }
            })
        }
    }

    private fun initAgreements() {
        val channel = ChannelUtil.getChannel(this)
        // Baidu channel builds use fixed agreement pages instead of the remote list
        if (channel.contains("baidu")) {
            PrefsUtil.save(
                "privacy_agreement",
                "https://h5.samplecorp.example/protocol-config/tlsmw/ef6bd3b493544e618022dfacb186f488.html"
            )
            PrefsUtil.save(
                "user_agreement",
                "https://h5.samplecorp.example/protocol-config/tlsmw/56cfb69c92284146a3e6cf7bdefea8cc.html"
            )
            PrefsUtil.save(
                "sdk_list_agreement",
                "https://h5.samplecorp.example/protocol-config/tlsmw/422d7ea39afe448898c771c2d5652ef5.html"
            )
            PrefsUtil.save(
                "detailed_list_agreement",
                "https://h5.samplecorp.example/protocol-config/tlsmw/30e43258fc7541edb9b37721a28d9364.html"
            )
        } else {
            // The request runs inside a coroutine launched on the main dispatcher. If the request
            // throws, the coroutine returns and leaves previously saved addresses untouched.
            CoroutineScope(Dispatchers.Main).launch {
                val response = try {
                    ApiClient(1).getService().getConfig()
                } catch (e: Exception) {
                    return@launch
                }
                try {
                    // Only a 200 code with a non-null list is applied. Types 1, 2, 7 and 8 map to
                    // the four keys, and other types and null items are skipped. Later items of
                    // the same type overwrite earlier ones. A failure partway through keeps the
                    // values already saved.
                    if (response.code == 200 && response.data != null) {
                        for (item in response.data) {
                            if (item?.protocolType == 1) {
                                PrefsUtil.save("privacy_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 2) {
                                PrefsUtil.save("user_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 7) {
                                PrefsUtil.save("sdk_list_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 8) {
                                PrefsUtil.save(
                                    "detailed_list_agreement",
                                    item.protocolUrl
                                )
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
    }


    private fun gotoMain() {
        val intent = Intent(this, MainActivity::class.java)
        // Finishing afterwards removes the splash, so going back from MainActivity does not return
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()
    }


    private fun fetchAccountKeys() {
        // Each callback saves its key pair under its own preference names, exactly as received.
        KeyInfro.getAcccount(
            "tlsmw",
            false,
            "samplecorp",
            object : AccountCallBack() {
                override fun baiduInfro(accessKey: String?, secretKey: String?) {
                    PrefsUtil.save("baidu_ak", accessKey)
                    PrefsUtil.save("baidu_sk", secretKey)
                }

                override fun zijieInfro(accessKey: String?, secretKey: String?) {
                    PrefsUtil.save("huoshan_ak", accessKey)
                    PrefsUtil.save("huoshan_sk", secretKey)
                }
            })

    }


    private fun showSplash() {
        findViewById<LottieAnimationView>(R.id.fznn_kmzyd).apply {
            setImageAssetsFolder("progress/images")
            setAnimation("progress/data.json")
            playAnimation()
        }
        fetchAccountKeys()
        loadingDialog?.dismiss()
        // The jump happens after a fixed 4000 ms, whether or not the key request has answered by
        // then.
        mainHandler.postDelayed(jumpRunnable, 4000)
    }

    @SuppressLint("CheckResult")
    private fun startSplash() {
        // This only delegates to showSplash, and both consent paths enter through it.
        showSplash()
    }
}
