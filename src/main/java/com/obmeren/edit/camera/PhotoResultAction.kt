/*
 * Finishes the edit screen according to scanType. Types 0, 1, 4 and 12 return the photo set to the
 * caller and close the screen, type 2 starts OCR over all pages, and any other type does nothing.
 * The returned set goes under the "photos" extra and is resultPhoto when present, otherwise photo.
 */
package com.obmeren.edit.camera

import android.content.Intent
import com.cyrotor.ui.LoadingDialog
import com.eldezo.wgxtwgxh.camera.PhotoEditActivity
import common.ocr.core.tool.TokenFetcher
import kotlin.jvm.internal.Ref

/**
 * 按当前类型回传结果并关闭，或对全部图片发起文字识别。
 */
class PhotoResultAction(private val activity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        // The four returning branches are identical, so any change to the reply must be made in
        // each of them.
        when (activity.scanType) {
            0 -> {
                val intent = Intent()
                intent.putExtra(
                    "photos", when {
                        activity.resultPhoto !=
                                null -> activity.resultPhoto

                        else -> activity.photo
                    }
                )
                // isReplace picks result code 1009, otherwise 999, with the same photos extra
                // either way.
                if (activity.isReplace) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }

            1 -> {
                val intent = Intent()
                intent.putExtra(
                    "photos", when {
                        activity.resultPhoto !=
                                null -> activity.resultPhoto

                        else -> activity.photo
                    }
                )
                if (activity.isReplace) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }

            2 -> {
                // The dialog is created once and reused. OcrRecognizeCallback dismisses it on a
                // failed token fetch, on an empty token, or after the last page.
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = LoadingDialog(activity)
                }
                activity.loadingDialog!!.show(activity.supportFragmentManager)
                // The counter is shared by reference with the callback, which increments it once
                // per parsed page. It starts at 0, and recognizeIndex mirrors it.
                val index = Ref.IntRef()
                index.element = 0
                activity.recognizeIndex = index.element
                // Recognition of the pages starts only from the callback's onSuccess, and only
                // when the token string is non-empty.
                TokenFetcher.launch(
                    activity,
                    null,
                    2,
                    OcrRecognizeCallback(activity, index)
                )
            }

            4 -> {
                val intent = Intent()
                intent.putExtra(
                    "photos", when {
                        activity.resultPhoto != null -> activity.resultPhoto

                        else -> activity.photo
                    }
                )
                if (activity.isReplace) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }

            12 -> {
                val intent = Intent()
                intent.putExtra(
                    "photos", when {
                        activity.resultPhoto != null -> activity.resultPhoto

                        else -> activity.photo
                    }
                )
                if (activity.isReplace) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }

            else -> {
            }
        }
    }
}
