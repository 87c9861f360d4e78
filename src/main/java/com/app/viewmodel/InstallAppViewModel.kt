/*
 * Exposes one LiveData, installResult, typed Any, for observers to watch.
 */
package com.app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.app.viewmodel.base.BaseViewModel
import app.data.api.AppRepository

class InstallAppViewModel(installAppRepository: AppRepository) : BaseViewModel() {
    val installResult = MutableLiveData<Any>()


}
