/*
 * Shows a list of recognised text entries one at a time in an editable field inside a bottom
 * dialog, and reports user actions to a caller through integer codes. The 1-based currentIndex is
 * shared by the paging handlers, the text watcher and updateNavButtons, which keeps the counter,
 * the editor and the arrow states in step. Edits are written straight back into the
 * WordsResultBean objects, so anyone holding the same list sees the changed words. setupListeners
 * must run once the view exists, and resultListener has to be assigned before any click for the
 * codes to reach the caller.
 */
package com.cyrotor.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.textscan.bean.WordsResultBean
import com.zs.scan.turing.R

import app.navigation.core.ActivityNavigator
import app.common.util.ToastUtils

class WordsEditDialog(
    val activity: Activity,
    val wordsList: List<WordsResultBean>?
) : BaseBottomDialog() {

    /**
     * A 1-based position, so every lookup uses currentIndex - 1. For example, entry 2 of 3 shows
     * "2/3" in the counter and reads wordsList[1].
     */
    private var currentIndex = 1

    override fun getLayoutId(): Int = 2131427406

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than earlier because every step in setupListeners goes through
        // requireView(), which throws while no view exists.
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SuspiciousIndentation")
    fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { view -> onBackClick(view) }
        val t = wordsList
        // With a null list the editor starts empty, and the counter, check-photo and arrow
        // controls get no listeners. Copy, share, complete and the text watcher are still wired.
        if (t!=null) {
            // A non-null but empty list throws here, because index 0 does not exist.
            requireView().findViewById<EditText>(R.id.et_content).setText(t[currentIndex - 1].words)
            if (t.size > 1) {
                // The counter row is only made visible when there are two or more entries.
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_photo_number).setText("${currentIndex}/${t.size}")
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).setSelected(false)
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener{ view ->
                onCheckPhotoClick(view)
            }
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener { view ->
                onPreviousClick(view)
            }
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener { view ->
                onNextPhotoClick(view)
            }
        }


        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener { view ->
            onCopyClick(
                view
            )
        }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener { view ->
            onShareClick(
                view
            )
        }
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener { view -> onCompleteClick(view) }

        // The watcher is added after the initial setText, so loading the first entry does not
        // write it back. Every later setText does.
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Stores the trimmed text into the entry at the current position (with no list,
                // nothing is stored). The navigation handlers change currentIndex before calling
                // setText, so the text they load is written back, trimmed, into the new entry.
                wordsList?.get(currentIndex - 1)?.words = s.toString().trim()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun onBackClick(view: View) {
        // Reports code 0 without dismissing the dialog, so closing it is left to the listener.
        resultListener?.onResult(0)
    }

    private fun onCompleteClick(view: View) {
        // Code 1 and the dismissal happen only inside the block handed to confirmThen.
        ActivityNavigator.confirmThen(activity) {
            // Closes only when a listener has received the result
            resultListener?.let {
                it.onResult(1)
                this.dismiss()
            }
        }
    }

    private fun onShareClick(view: View) {
        ActivityNavigator.performAction(activity) {
            // Shares the trimmed editor text, which is the same value the watcher stores in the
            // current entry.
            ActivityNavigator.shareText(
                activity,
                requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
            )
        }
    }

    private fun onCopyClick(view: View) {
        ActivityNavigator.performAction(activity) {
        // Puts the trimmed editor text on the clipboard as a plain-text clip, then shows a toast.
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(
            "文字提取",
            requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
        )
        clipboard.setPrimaryClip(clip)
        ToastUtils.show("复制成功")
        }
    }


    private fun onCheckPhotoClick(view: View) {
        // The selected state is flipped first, and the new value then chooses which branch runs.
        // Each tap therefore alternates between hiding ly_content and showing it again.
        requireView().findViewById<TextView>(R.id.tv_check_photo).setSelected(!requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected())
        if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected()) {
            // Hiding goes through performAction, but restoring the content in the else branch is
            // applied directly.
            ActivityNavigator.performAction(activity){
                requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(2131492936), null);
                requireView().findViewById<TextView>(R.id.tv_check_photo).setText("隐藏图片");
                requireView().findViewById<LinearLayout>(R.id.ly_content).setVisibility(View.GONE);
                ActivityNavigator.refreshView(requireView().findViewById<TextView>(R.id.tv_check_photo))
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(2131492901), null);
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("校验图片");
            requireView().findViewById<LinearLayout>(R.id.ly_content).setVisibility(View.VISIBLE);
        }
    }

    private fun onNextPhotoClick(view: View) {
        // Stepping past the last entry would throw on the list lookup below. updateNavButtons
        // disables the next arrow once currentIndex equals the list size.
        currentIndex++
        requireView().findViewById<TextView>(R.id.tv_photo_number).setText("${currentIndex}/${wordsList!!.size}")
        requireView().findViewById<EditText>(R.id.et_content).setText(wordsList!![currentIndex - 1].words)
        updateNavButtons()
        // Sent after the counter, the text and the arrows are updated. Next is reported as 4 and
        // previous as 3.
        resultListener?.onResult(4)
    }

    private fun onPreviousClick(view: View) {
        // Going below 1 would make the lookup use index -1. The back arrow is disabled at index 1
        // to prevent this.
        currentIndex--
        requireView().findViewById<TextView>(R.id.tv_photo_number).setText("${currentIndex}/${wordsList!!.size}")
        requireView().findViewById<EditText>(R.id.et_content).setText(wordsList!![currentIndex - 1].words)
        updateNavButtons()
        resultListener?.onResult(3)
    }

     fun updateNavButtons() {
        // With three entries, index 1 disables back and enables next, index 3 does the reverse,
        // and index 2 enables both. The image set on each arrow follows its enabled state.
        if (currentIndex == 1) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492879)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492922)

        } else if (currentIndex == wordsList!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492878)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492923)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492878)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492922)
        }
    }

    /**
     * While this is null every result code is dropped, and onCompleteClick does not dismiss. The
     * codes are 0 for back, 1 for complete, 3 for previous and 4 for next.
     */
    var resultListener:ResultListener? = null
    interface ResultListener{
        fun onResult(code:Int)
    }
}
