/*
 * Fetches card, document and image-recognition data through AppRepository and exposes each result
 * as LiveData for a screen to observe. Each of the six recognition methods sends a token and a
 * string map to the repository on Dispatchers.IO, then publishes the data only when the Result is
 * a Success. The file methods read and write DocumentItem rows in the same way. Several of them
 * swap a LiveData field for a new instance before loading, so an observer must read the field
 * again after the call to see the new value.
 */
package com.app.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.app.viewmodel.base.BaseViewModel
import com.app.bean.BusinessLicenseResponse
import com.app.bean.CarIdentyResponse
import com.app.bean.CarQualityResponse
import com.app.bean.CardItem
import com.app.bean.LocationIdentyResponse
import com.app.bean.RedWineResponse
import com.app.bean.SealIdentyResponse
import com.core.data.result.Result
import appkit.db.core.DocumentItem
import app.data.api.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

class IdentityViewModel(val appRepository: AppRepository) : BaseViewModel() {
    /**
     * These fields are var because some methods replace them, so a reference an observer saved
     * earlier goes stale after such a replacement.
     */
    var fileNames = MutableLiveData<List<String>>()
    var photoList = MutableLiveData<List<DocumentItem>?>()
    var cardTypes = MutableLiveData<List<CardItem>>()
    var keyEvent = MutableLiveData<String>()
    var fileSize = MutableLiveData<Long>()
    var currentPhoto =  MutableLiveData<DocumentItem?>()
    var extractionCode = MutableLiveData<Any>()
    var wxLoginResult = MutableLiveData<Any>()

    val redWineResult = MutableLiveData<RedWineResponse>()
    /**
     * The repository call runs on Dispatchers.IO, and the value is assigned after withContext
     * returns, back on the dispatcher that launched the coroutine; the five methods below follow
     * the same pattern.
     */
    fun redWine(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            appRepository.redWine(access_token,body)
        }.apply {
            // A failed Result is dropped silently: redWineResult keeps its previous value and its
            // observers are not notified.
            if (this is Result.Success) {
                redWineResult.value = data
            }
        }
    }
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    fun carQuality(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            appRepository.carQuality(access_token,body)
        }.apply {
            if (this is Result.Success) {
                carQualityResult.value = data
            }
        }
    }
    val locationResult = MutableLiveData<LocationIdentyResponse>()
    fun locationIdenty(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            appRepository.locationIdenty(access_token,body)
        }.apply {
            if (this is Result.Success) {
                locationResult.value = data
            }
        }
    }
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()
    fun carIdenty(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            appRepository.carIdenty(access_token,body)
        }.apply {
            if (this is Result.Success) {
                carIdentyResult.value = data
            }
        }
    }
    val sealIdentyResult = MutableLiveData<SealIdentyResponse>()
    fun sealIdenty(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            appRepository.sealIdenty(access_token,body)
        }.apply {
            if (this is Result.Success) {
                sealIdentyResult.value = data
            }
        }
    }
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    fun businessLicense(access_token:String,body:HashMap<String, String>) = launchBlock {
        withContext(Dispatchers.IO) {
            appRepository.businessLicense(access_token,body)
        }.apply {
            if (this is Result.Success) {
                businessLicenseResult.value = data
            }
        }
    }
    var spareLiveData = MutableLiveData<Any>()

    /**
     * Builds a fixed list of nine card types in memory with no repository call; only the first
     * entry is created with true.
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchBlock {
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
        // The query result lands on this fresh instance, so an observer has to attach to the field
        // after calling queryFile.
        currentPhoto = MutableLiveData<DocumentItem?>()
        // currentPhoto is assigned only after the suspending query completes; a missing id gives
        // null, so the caller can tell the record is gone.
        currentPhoto.value = withContext(Dispatchers.IO) { appRepository.queryFile(id) }
    }

    fun insertFile(record: DocumentItem, tag: String) = launchBlock {
        // keyEvent is swapped for a new LiveData before the write, so only observers attached
        // after this call get the posted key.
        keyEvent = MutableLiveData<String>()
        // fileSize is replaced too; the three save tags post the new row id on it (see
        // InsertFileCoroutine).
        fileSize = MutableLiveData<Long>()
        // InsertFileCoroutine receives this view model, which lets it reach the fields created
        // just above, and it is invoked inside this launchBlock coroutine.
        InsertFileCoroutine(tag, this@IdentityViewModel, record).invokeSuspend()
    }

    fun updateFile(record: DocumentItem, tag: String) = launchBlock {
        keyEvent = MutableLiveData<String>()
        withContext(Dispatchers.IO) { appRepository.updateFile(record) }
        // The tag is set only after the repository update returns, so an observer that receives it
        // can rely on the row already being written.
        keyEvent.value = tag
    }

    // Removes the photo record, then reports the key event that triggered the deletion.
    fun deleteFile(record: DocumentItem, tag: String) = launchBlock {
        keyEvent = MutableLiveData<String>()
        withContext(Dispatchers.IO) { appRepository.deleteFile(record) }
        // As in updateFile, the tag is published only after the delete has finished.
        keyEvent.value = tag
    }

    fun queryFileList(key: String? = null) = launchBlock {
        // The names replace the whole list on fileNames, a field that no method ever swaps for a
        // new instance.
        fileNames.value = withContext(Dispatchers.IO) { appRepository.getFileNames() }
    }

    // Posts every document row (all rows are level 0) on the current photoList.
    fun loadPhotos() = launchBlock {
        // Unlike queryRange, this keeps the current photoList instance, so observers of the
        // instance installed by the last queryRange also receive the full list.
        photoList.value = withContext(Dispatchers.IO) { appRepository.getAll() }
    }

    fun queryRange(minId: Int, maxId: Int) = launchBlock {
        // For example, queryRange(3, 7) loads the rows with ids 3 through 7 into a new photoList,
        // while observers of the old instance keep their last list.
        photoList = MutableLiveData<List<DocumentItem>?>()
        // Both bounds are inclusive (SQL BETWEEN).
        photoList.value = withContext(Dispatchers.IO) { appRepository.getAllInRange(minId, maxId) }
    }
}
