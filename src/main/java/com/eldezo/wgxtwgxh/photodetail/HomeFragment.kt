/*
 * Builds the home screen: it styles the top bar and binds click handlers to a footer link, a
 * settings icon and a row of tiles. Most tiles go through openContentType, which waits for
 * runAfterAgreement and then opens ComicCameraActivity with an integer "contentType" extra. A
 * banner is shown through a shared preference flag: setupClickListeners sets "isFirst1" to true,
 * and the next onResume that reads it clears it and shows the banner.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.app.ui.base.BaseFragment
import com.eldezo.wgxtwgxh.camera.ComicCameraActivity
import com.obmeren.app.documents.SettingActivity
import com.zs.scan.turing.R
import app.navigation.core.runAfterAgreement
import app.navigation.core.showBanner
import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import app.common.util.ClickBinder
import launcher.WebActivityLauncher
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        // layout resource id
        return 2131427434
    }

    override fun onFirstShow() {

    }
    override fun onResume() {
        super.onResume()
        // The flag is cleared before the banner is shown, so later resumes find it false and skip
        // the banner until setupClickListeners sets it again.
        if (PrefsUtil.getBoolean("isFirst1")) {
            PrefsUtil.putBoolean("isFirst1", false)
            requireActivity().showBanner(requireView().findViewById<FrameLayout>(R.id.fl_a_c))
        }
    }


    /**
     * The caller's tile picks the integer that goes into the extra. The tiles pass 0, 10, 11, 12
     * and 8; the receiving activity reads it under the key "contentType".
     */
    private fun openContentType(type: Int) {
        requireActivity().runAfterAgreement {
            startActivity(Intent(requireContext(), ComicCameraActivity::class.java).apply {
                putExtra("contentType", type)
            })
        }
    }

    override fun setupClickListeners() {

        TopBarHelper.setup(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.ll_home_top))
        // This only arms the banner. onResume consumes the flag.
        PrefsUtil.putBoolean("isFirst1", true)

        // Underlining marks the footer text as a link.
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ClickBinder.bind(requireView().findViewById<AppCompatTextView>(R.id.tv_ba)) {
            // Opens the page in WebActivityLauncher, passing a title string and the fixed int 1 as
            // its last argument.
            WebActivityLauncher.open(
                requireActivity(),
                "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                "\u5907\u6848",
                1
            )
        }

          ClickBinder.bind(requireView().findViewById<AppCompatImageView>(R.id.tv_setting)) {
              requireActivity().runAfterAgreement {
                  startActivity(Intent(requireActivity(), SettingActivity::class.java))
              }
          }

          ClickBinder.bind(requireView().findViewById<LinearLayoutCompat>(R.id.ll_wdsm)) {
              requireActivity().runAfterAgreement {
                  openContentType(0)
              }
          }

          ClickBinder.bind(requireView().findViewById<LinearLayoutCompat>(R.id.ll_yzsb)) {
              requireActivity().runAfterAgreement {
                  openContentType(10)
              }
          }

          ClickBinder.bind(requireView().findViewById<LinearLayoutCompat>(R.id.ll_yyzz)) {
              requireActivity().runAfterAgreement {
                  openContentType(11)
              }
          }

          ClickBinder.bind(requireView().findViewById<LinearLayoutCompat>(R.id.ll_tjsy)) {
              requireActivity().runAfterAgreement {
                  openContentType(12)
              }
          }

          ClickBinder.bind(requireView().findViewById<LinearLayoutCompat>(R.id.ll_dbsb)) {
              requireActivity().runAfterAgreement {
                  openContentType(8)
              }
          }

          // Unlike the other tiles, this one starts GszhActivity directly through AnkoInternals,
          // with an empty extras array.
          ClickBinder.bind(requireView().findViewById<LinearLayoutCompat>(R.id.ll_gszh)) {
              requireActivity().runAfterAgreement {
                  AnkoInternals.internalStartActivity(requireActivity(), GszhActivity::class.java, arrayOf())
              }
          }

        }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
