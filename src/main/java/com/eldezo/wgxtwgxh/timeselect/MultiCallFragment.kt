/*
 * Lets the user set a delay, a call style, a person, a number and ring or shock options, then
 * sends a call request over EventBus. The delay and style come back from two pickers through
 * onActivityResult and are kept in fields and in their TextViews. The people and number values
 * live only in their TextViews and are read back when the request is built. On submit, the
 * fragment posts Ready, stores the delay in CallStore.callId, and then picks which request to post
 * from CallStore.state.
 */
package com.eldezo.wgxtwgxh.timeselect

import android.content.Intent
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import app.startup.boot.service.CallState
import app.startup.boot.service.CallStore
import app.startup.boot.service.PickerDialog
import app.common.util.TopBarHelper
import app.common.util.ClickBinder
import com.app.ui.base.BaseFragment
import com.zs.scan.turing.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MultiCallFragment : BaseFragment() {

    /**
     * Starting delay, used as CallStore.callId on submit if the time picker never returns.
     * onActivityResult sets it to null when the result carries no Intent.
     */
    private var selectedTime: Int? = 5

    private var selectedStyle: Int? = 1

    /**
     * Both pickers are started with request code 101, so the result code tells them apart: 102 is
     * the time picker and 103 is the style picker. A missing extra reads as 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (resultCode == 102) {
                selectedTime = data?.getIntExtra("selectTime", 0)
                requireView().findViewById<TextView>(R.id.tv_time).text =
                    selectedTime.toString() + "s后"
            } else if (resultCode == 103) {
                selectedStyle = data?.getIntExtra("selectStyle", 0)
                requireView().findViewById<TextView>(R.id.tv_style).text =
                    "来电样式" + selectedStyle
            }
        }
    }

    override fun getLayoutId(): Int {
        return 2131427436
    }

    override fun onCreateHook() {

    }

    /**
     * Undoes the register call in initViews. EventBus throws if the same subscriber is registered
     * twice, so a later initViews needs this to have run first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread while the view exists and answers every Init event by posting
     * Waiting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CallState.Init) {
        // 收到 Init 状态后立即转为 Waiting
        EventBus.getDefault().post(CallState.Waiting)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initViews() {
        TopBarHelper.setup(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_mulcall_top)
        )
        EventBus.getDefault().register(this)
        // Opening the screen clears a call that is still marked active: the state goes back to
        // Ready, the id to 0 and the flag to false.
        if (CallStore.isActive) {
            CallStore.state = CallState.Ready
            CallStore.callId = 0
            CallStore.isActive = false
        }
        ClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_time)) {
            var intent = Intent(requireContext(), TimeSelectActivity::class.java)
            // Takes the number back out of tv_time by dropping the two-character suffix added in
            // onActivityResult. For example, "5s后" gives "5", which is sent as 5.
            intent.putExtra(
                "time",
                requireView().findViewById<TextView>(R.id.tv_time).text.subSequence(
                    0, requireView().findViewById<TextView>(R.id.tv_time).text.length - 2
                ).toString().toInt()
            )
            startActivityForResult(intent, 101)
        }
        ClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_style)) {
            var intent = Intent(requireContext(), StyleSelectActivity::class.java)
            // Sends only the last character of tv_style as the style. For example, "来电样式3" gives
            // 3.
            intent.putExtra(
                "style", requireView().findViewById<TextView>(R.id.tv_style).text.subSequence(
                    requireView().findViewById<TextView>(R.id.tv_style).text.length - 1,
                    requireView().findViewById<TextView>(R.id.tv_style).text.length
                ).toString().toInt()
            )
            startActivityForResult(intent, 101)
        }
        ClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_people)) {
            var d = PickerDialog(requireActivity(), 0)
            // The picked string goes straight into tv_number's sibling label tv_people, and
            // submitCall later reads it from there.
            d.setOnPicked {
                requireView().findViewById<TextView>(R.id.tv_people).text = it
            }
            d.show()
        }
        ClickBinder.bind(requireView().findViewById<RelativeLayout>(R.id.rl_select_number)) {
            var d = PickerDialog(requireActivity(), 1)
            d.setOnPicked {
                requireView().findViewById<TextView>(R.id.tv_number).text = it
            }
            d.show()
        }
        // The order matters. Ready is posted and cancelCode is set first, then callId takes the
        // selected delay, and only then does submitCall read CallStore.state. When posted from the
        // main thread, EventBus delivers MAIN-mode events at once, so Ready subscribers run before
        // the branch is chosen.
        ClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_ml_click)) {
            cancelCall()
            CallStore.callId = selectedTime!!
            // submit
            submitCall()
        }
    }

    private fun cancelCall() {
        EventBus.getDefault().post(CallState.Ready)
        CallStore.cancelCode = 9999
    }

    /**
     * Ready and Waiting post a CallRequest with CallStore.callId, the delay just stored. Connected
     * and Busy reuse the callId held in their state object, and Busy posts CallRequestAlt instead.
     * Any other state posts nothing. Every request carries the same people, number, ring, shock
     * and style values.
     */
    private fun submitCall() {
        when (CallStore.state) {
            is CallState.Ready -> {
                EventBus.getDefault().post(
                    CallState.CallRequest(
                        CallStore.callId,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectedStyle!!
                    )
                )
            }

            is CallState.Connected -> {
                EventBus.getDefault().post(
                    CallState.CallRequest(
                        (CallStore.state as CallState.Connected).callId,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectedStyle!!
                    )
                )
            }

            is CallState.Busy -> {
                EventBus.getDefault().post(
                    CallState.CallRequestAlt(
                        (CallStore.state as CallState.Busy).callId,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectedStyle!!
                    )
                )
            }

            is CallState.Waiting -> {
                EventBus.getDefault().post(
                    CallState.CallRequest(
                        CallStore.callId,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectedStyle!!
                    )
                )
            }

            else -> {}

        }

    }

    /**
     * These subscribers receive Ready and Busy events, including the Ready this fragment posts
     * itself, and take no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CallState.Ready) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CallState.Busy) {
    }

}
