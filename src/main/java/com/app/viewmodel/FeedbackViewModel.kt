/*
 * Runs the repository's feedback call on the IO dispatcher inside the view model's launch, then
 * posts a successful result's data to feedbackData back on the launching context.
 */
package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.app.viewmodel.base.BaseViewModel
import com.app.bean.FeedbackRequest
import com.core.data.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.data.api.AppRepository

class FeedbackViewModel(private val feedbackRepository: AppRepository) : BaseViewModel() {
    val feedbackData = MutableLiveData<String>()

    fun getFeedback(beanSup: FeedbackRequest) = launch {
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.getFeedback(beanSup)
        }
        // A result that is not a Success is dropped, so observers see no change when the request
        // fails.
        if (result is Result.Success) {
            feedbackData.value = result.data
        }
    }
}
