package com.dalvario.viewmodel

import com.app.bean.CarQualityResponse
import com.app.viewmodel.IdentityViewModel
import com.core.data.result.Result
import java.util.HashMap

/**
 * Delegates directly to appRepository.carQuality with the same token and body; no validation or
 * mapping happens here.
 */
suspend fun IdentityViewModel.carQuality(accessToken: String, body: HashMap<String, String>): Result<CarQualityResponse> {
    return appRepository.carQuality(accessToken, body)
}
