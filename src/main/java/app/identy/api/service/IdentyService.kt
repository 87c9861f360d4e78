/*
 * Wraps remote recognition and feedback calls in Result values. Each recognition method builds a
 * new ApiClient(1), passes the authorization string and map body to one service call, and returns
 * the response as Result.Success without inspecting it. Feedback takes another path:
 * requestFeedback runs through LambdaBase.execute, and only that path turns a non-200 status into
 * Result.Error. The class holds no state, so calls may come in any order.
 */
package app.identy.api.service

import app.common.util.LambdaBase
import endpoint.ApiClient
import com.app.bean.BusinessLicenseResponse
import com.app.bean.CarIdentyResponse
import com.app.bean.CarQualityResponse
import com.app.bean.FeedbackRequest
import com.app.bean.LocationIdentyResponse
import com.app.bean.RedWineResponse
import com.app.bean.SealIdentyResponse
import com.core.data.result.Result

import java.io.IOException
import java.util.HashMap

class IdentyService {
    suspend fun feedback(request: FeedbackRequest): Result<String> {
        // The request and the status check live in requestFeedback; this method only hands that
        // call to LambdaBase.execute.
        return LambdaBase.execute { requestFeedback(request) }
    }
    suspend fun sealIdenty(authorization: String, body: HashMap<String, String>): Result<SealIdentyResponse> {
        // Nothing here catches exceptions, so a failing call leaves this suspend function by
        // throwing rather than as Result.Error; the recognition methods below behave the same way.
        val recognizeSeal = ApiClient(1).getService().recognizeSeal(authorization, body)
        return Result.Success(recognizeSeal)
    }
    suspend fun carIdenty(authorization: String, body: HashMap<String, String>): Result<CarIdentyResponse> {
        val recognizeCar = ApiClient(1).getService().recognizeCar(authorization, body)
        return Result.Success(recognizeCar)
    }

    suspend fun businessLicense(authorization: String, body: HashMap<String, String>): Result<BusinessLicenseResponse> {
        val recognizeBusinessLicense = ApiClient(1).getService().recognizeBusinessLicense(authorization, body)
        return Result.Success(recognizeBusinessLicense)
    }

    suspend fun redWine(authorization: String, body: HashMap<String, String>): Result<RedWineResponse> {
        val recognizeRedWine = ApiClient(1).getService().recognizeRedWine(authorization, body)
        return Result.Success(recognizeRedWine)
    }
    private suspend fun requestFeedback(request: FeedbackRequest): Result<String> {
        return ApiClient(1).getService().addFeedback(request).let { response ->
            if(response.code == 200){
                Result.Success(response.data)
            } else {
                Result.Error(IOException("Failed to get feedback" + response.message))
            }
        }
    }
    suspend fun locationIdenty(authorization: String, body: HashMap<String, String>): Result<LocationIdentyResponse> {
        val recognizeLocation = ApiClient(1).getService().recognizeLandmark(authorization, body)
        return Result.Success(recognizeLocation)
    }
    suspend fun carQuality(authorization: String, body: HashMap<String, String>): Result<CarQualityResponse> {
        val recognizeCarQuality = ApiClient(1).getService().recognizeVehicleCertificate(authorization, body)
        return Result.Success(recognizeCarQuality)
    }
}
