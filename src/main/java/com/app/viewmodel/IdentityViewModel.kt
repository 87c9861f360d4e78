package com.app.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.qxtwgxgs.nvbsxgsd.qxgsgxsx.BaseViewModel
import com.wywrxzs.bajxhasx.BusinessLicenseResponse
import com.wywrxzs.bajxhasx.CarIdentyResponse
import com.wywrxzs.bajxhasx.CarQualityResponse
import com.wywrxzs.bajxhasx.CardItem
import com.wywrxzs.bajxhasx.LocationIdentyResponse
import com.wywrxzs.bajxhasx.RedWineResponse
import com.wywrxzs.bajxhasx.SealIdentyResponse
import com.core.data.result.Result
import data.local.core.CookieJarHolder
import data.repository.core.CameraRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IdentityViewModel(private val cameraRepository: CameraRepository) : BaseViewModel() {
    var fileNames = MutableLiveData<List<String>>()
    var photoList = MutableLiveData<List<CookieJarHolder>>()
    var cardTypes = MutableLiveData<List<CardItem>>()
    var keyEvent = MutableLiveData<String>()
    var fileSize = MutableLiveData<Long>()
    var currentPhoto =  MutableLiveData<CookieJarHolder>()
    var extractionCode = MutableLiveData<Any>()
    var wxLoginResult = MutableLiveData<Any>()

    val redWineResult = MutableLiveData<RedWineResponse>()
    fun redWine(access_token:String,body:HashMap<String, String>) = launchBlock {
        // The repository call runs on the IO dispatcher, while the assignment below runs back on
        // the launching context, so it uses value rather than postValue.
        withContext(Dispatchers.IO) {
            cameraRepository.redWine(access_token,body)
        }.apply {
            // Only a success updates redWineResult; any other result leaves the last value in
            // place and posts nothing.
            if (this is Result.Success) {
                redWineResult.value = data
            }
        }
    }
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    fun carQuality(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            cameraRepository.carQuality(access_token,body)
        }.apply {
            if (this is Result.Success) {
                carQualityResult.value = data
            }
        }
    }
    val locationResult = MutableLiveData<LocationIdentyResponse>()
    fun locationIdenty(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            cameraRepository.locationIdenty(access_token,body)
        }.apply {
            if (this is Result.Success) {
                locationResult.value = data
            }
        }
    }
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()
    fun carIdenty(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            cameraRepository.carIdenty(access_token,body)
        }.apply {
            if (this is Result.Success) {
                carIdentyResult.value = data
            }
        }
    }
    val sealIdentyResult = MutableLiveData<SealIdentyResponse>()
    fun sealIdenty(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            cameraRepository.sealIdenty(access_token,body)
        }.apply {
            if (this is Result.Success) {
                sealIdentyResult.value = data
            }
        }
    }
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    fun businessLicense(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            cameraRepository.businessLicense(access_token,body)
        }.apply {
            if (this is Result.Success) {
                businessLicenseResult.value = data
            }
        }
    }
    var spareLiveData = MutableLiveData<Any>()

    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchBlock {
        // The list is rebuilt on each call, with only the first entry marked true.
        cardTypes.value = ArrayList<CardItem>().also {
            it.add(CardItem("银行卡", true))
            it.add(CardItem("身份证", false))
            it.add(CardItem("户口本", false))
            it.add(CardItem("户口本(双拼)", false))
            it.add(CardItem("护照", false))
            it.add(CardItem("驾驶证", false))
            it.add(CardItem("行驶证", false))
            it.add(CardItem("卡证", false))
            it.add(CardItem("卡证(双拼)", false))
        }
    }

    fun queryFile(id: Int) = launchBlock {
        // A fresh LiveData replaces the old one, so observers attached before this call never see
        // the result; callers must observe currentPhoto after calling queryFile.
        currentPhoto = MutableLiveData<CookieJarHolder>()
        viewModelScope.launch {
            // A null lookup posts nothing, so currentPhoto stays without a value for an unknown
            // id.
            CookieJarHolder.getInstance(id)?.let {
                currentPhoto.postValue(it)
            }
        }
    }

    fun insertFile(photoDaoBean: CookieJarHolder, keyEvent: String) = launchBlock {
        // keyEvent is swapped for a new LiveData before the write, so only observers attached
        // after this call get the posted key; the parameter shadows the property, hence the
        // qualified name.
        this@IdentityViewModel.keyEvent = MutableLiveData<String>()
        // fileSize is replaced too, and is posted only after the insert, so the count it carries
        // already includes the new photo.
        fileSize = MutableLiveData<Long>()
        viewModelScope.launch {
            CookieJarHolder.insertPhoto(photoDaoBean)
            this@IdentityViewModel.keyEvent.postValue(keyEvent)
            fileSize.postValue(CookieJarHolder.getCount())
        }
    }

    fun updateFile(photoDaoBean: CookieJarHolder, keyEvent: String) = launchBlock {
        // Same replacement as in insertFile: observe keyEvent only after calling updateFile.
        this@IdentityViewModel.keyEvent = MutableLiveData<String>()
        viewModelScope.launch {
            CookieJarHolder.updatePhoto(photoDaoBean)
            this@IdentityViewModel.keyEvent.postValue(keyEvent)
        }
    }

    fun deleteFile(photoDaoBean: CookieJarHolder, keyEvent: String) = launchBlock {
        // Same replacement as in insertFile: observe keyEvent only after calling deleteFile.
        this@IdentityViewModel.keyEvent = MutableLiveData<String>()
        viewModelScope.launch {
            CookieJarHolder.deletePhoto(photoDaoBean)
            this@IdentityViewModel.keyEvent.postValue(keyEvent)
        }
    }

    /**
     * key is ignored; every call posts the full list of file names.
     */
    fun queryFileList(key: String? = null) = launchBlock {
        viewModelScope.launch {
            fileNames.postValue(CookieJarHolder.getFileNames())
        }
    }

    fun queryRange(minId: Int, maxId: Int) = launchBlock {
        // photoList is replaced on every query, so a range result reaches only observers attached
        // after this call.
        photoList = MutableLiveData<List<CookieJarHolder>>()
        viewModelScope.launch {
            // Both bounds go straight to getAllInRange; whether they are inclusive depends on that
            // method.
            photoList.postValue(CookieJarHolder.getAllInRange(minId, maxId))
        }
    }
}
