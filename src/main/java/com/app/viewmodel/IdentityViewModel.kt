package com.app.viewmodel

import com.qxtwgxgs.nvbsxgsd.qxgsgxsx.BaseViewModel
import data.bean.common.CookieJarHolder
import data.repository.common.CameraRepository
import java.util.HashMap

class IdentityViewModel : BaseViewModel() {

    private suspend fun  queryFile(id: Int) {
        // carQualityResult is assigned only after the suspending query completes.
        carQualityResult.value = cameraRepository.queryCarFile(id)
    }

    // Removes the photo record, then reports the key event that triggered the deletion.
    private suspend fun deleteFile(photoDaoBean: CookieJarHolder, keyEvent: String) {
        // The key event is published only after this call returns, so a delete that throws leaves
        // keyEvent unchanged and observers never see it.
        cameraRepository.deleteFile(photoDaoBean)
        this.keyEvent.value = keyEvent
    }
    /**
     * Returns the repository result directly; nothing is stored in view model state.
     */
    private suspend fun businessLicense(access_token: String, body: HashMap<String, String>) = cameraRepository.fetchBusinessLicense(access_token, body)
    private suspend fun sealIdenty(access_token: String, body: HashMap<String, String>) = cameraRepository.fetchSealIdenty(access_token,body)
}
