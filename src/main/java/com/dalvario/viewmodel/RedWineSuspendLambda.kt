package com.dalvario.viewmodel

import com.app.bean.RedWineResponse
import com.app.viewmodel.IdentityViewModel
import com.core.data.result.Result
import java.util.HashMap

/**
 * Suspends until appRepository.redWine returns; its Result is passed through unchanged, so
 * failures reach the caller as Result values.
 */
suspend fun IdentityViewModel.redWine(accessToken: String, body: HashMap<String, String>): Result<RedWineResponse> {
    return appRepository.redWine(accessToken, body)
}
