/*
 * Exposes five LiveData fields typed Any for observers; the class declares them but has no logic
 * of its own that sets them.
 */
package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.app.viewmodel.base.BaseViewModel
import app.data.api.AppRepository

class MainViewModel(mainRepository: AppRepository) : BaseViewModel() {
    val idRequest = MutableLiveData<Any>()
    val inquiryData = MutableLiveData<Any>()
    val picOSSData = MutableLiveData<Any>()
    val picOCRData = MutableLiveData<Any>()
    val updataInfoData = MutableLiveData<Any>()

}
