package com.dalvario.viewmodel

import com.app.bean.CarIdentyResponse
import com.app.viewmodel.IdentityViewModel
import com.core.data.result.Result
import java.util.HashMap

/**
 * Forwards accessToken and body untouched to appRepository.carIdenty; callers must build the
 * request map themselves.
 */
suspend fun IdentityViewModel.carIdenty(accessToken: String, body: HashMap<String, String>): Result<CarIdentyResponse> {
    return appRepository.carIdenty(accessToken, body)
}
