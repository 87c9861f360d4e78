/*
 * Runs text recognition over every page once a token fetch succeeds, collecting one text entry per
 * parsed page into the activity's wordsResults. The shared IntRef counts finished pages: each
 * parsed result bumps it on the UI thread. When it reaches the page count, the loading dialog
 * closes and either the result screen opens or a no-result toast shows.
 */
package com.obmeren.edit.camera

import com.eldezo.wgxtwgxh.camera.PhotoEditActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.textscan.bean.SupScanBean
import com.textscan.bean.WordsResultBean
import app.common.util.showToast
import common.ocr.core.tool.OcrUtils
import common.ocr.core.tool.TokenFetcher
import kotlin.jvm.internal.Ref

class OcrRecognizeCallback(
    private val activity: PhotoEditActivity,
    private val index: Ref.IntRef
) : TokenFetcher.Callback {
    override fun onError(s: String?) {
        activity.loadingDialog?.dismiss()
    }

    override fun onSuccess(s: String?) {
        // Reset before any recognize call, so each run starts from an empty list that
        // parseOcrResult appends to.
        activity.wordsResults = ArrayList()
        if (!s.isNullOrEmpty()) {
            // One recognize call is queued per path; they run one at a time, so results are appended
            // in page order.
            for (j in activity.photo!!.paths!!.indices) {
                OcrUtils.recognize(activity, activity.photo!!.paths!![j]
                ) { result ->
                    parseOcrResult(activity, index, result)
                }
            }
        } else {
            activity.loadingDialog?.dismiss()
        }
    }

    companion object {
        fun parseOcrResult(activity: PhotoEditActivity, index: Ref.IntRef, s: String?) {
            // A parse error or an empty words_result still adds an empty entry. Every call
            // therefore appends exactly one entry and still advances the counter.
            try {
                val type = object : TypeToken<SupScanBean?>() {}.type
                val supScanBean = Gson().fromJson<SupScanBean>(s, type)
                if (!supScanBean.words_result.isNullOrEmpty()
                ) {
                    val stringBuffer = StringBuffer()
                    for (j in supScanBean.words_result!!.indices) {
                        stringBuffer.append(supScanBean.words_result!![j].words)
                    }
                    activity.wordsResults!!.add(WordsResultBean(stringBuffer.toString()))
                } else {
                    activity.wordsResults!!.add(WordsResultBean(""))
                }
            } catch (e: Exception) {
                activity.wordsResults!!.add(WordsResultBean(""))
            }
            activity.runOnUiThread { recognizeNextPage(index, activity) }
        }

        fun recognizeNextPage(index: Ref.IntRef, activity: PhotoEditActivity) {
            index.element = index.element + 1
            activity.recognizeIndex = index.element
            // Equality rather than greater-than makes the finish step run once, when the last
            // page's result arrives. For two pages, it fires on the second increment.
            if (index.element == activity.photo!!.paths!!.size) {
                activity.loadingDialog?.dismiss()
                if (activity.wordsResults != null) {
                    if (activity.wordsResults!!.size > 0) {
                        activity.openResult(2)
                        return
                    }
                }
                "无识别结果".showToast()
            }
        }
    }
}
