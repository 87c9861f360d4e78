/*
 * Declares the HTTP calls the app makes through Retrofit, each a suspend function that returns the
 * converted response body. Calls whose annotation holds a full URL ignore the client's base URL,
 * while relative paths resolve against it, so one interface serves several hosts. The recognition
 * calls send access_token as a query parameter and their inputs as form fields. The pet calls pass
 * appkey as a query parameter. The config and feedback calls post a request object as the body and
 * receive an ApiResponse wrapper.
 */
package endpoint

import com.common.net.ApiResponse
import com.app.bean.AgreementItem
import com.app.bean.BusinessLicenseResponse
import com.app.bean.CarIdentyResponse
import com.app.bean.CarQualityResponse
import com.app.bean.ConfigInfoItem
import com.app.bean.ConfigInfoRequest
import com.app.bean.FeedbackRequest
import com.app.bean.LocationIdentyResponse
import com.app.bean.PetListResponse
import com.app.bean.PetQueryResponse
import com.app.bean.RedWineResponse
import com.app.bean.SealIdentyResponse

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit throws on a non-2xx status or a conversion error instead of returning, so callers need
 * to catch around each call.
 */
interface ApiService {

    // access_token
    @POST("oauth/2.0/token")
    suspend fun requestToken(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Any

    /**
     * 营业执照识别
     * @param accessToken access_token
     * @param params 请求参数
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    @FormUrlEncoded
    suspend fun recognizeBusinessLicense(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): BusinessLicenseResponse

    /**
     * Like the other absolute-URL calls, this reaches the same host whatever base URL the client
     * was built with.
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/vehicle_certificate")
    @FormUrlEncoded
    suspend fun recognizeVehicleCertificate(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): CarQualityResponse


    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark")
    @FormUrlEncoded
    suspend fun recognizeLandmark(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): LocationIdentyResponse

    /**
     * Paging is left to the server: page and pagesize are sent unchanged, with no range check
     * here.
     */
    @GET("pet/byclass")
    suspend fun listPetsByClass(
        @Query("appkey") appKey: String,
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: Int
    ): PetListResponse

    /**
     * Retrofit URL-encodes the name value, so callers pass plain text.
     */
    @GET("pet/query")
    suspend fun queryPetByName(
        @Query("appkey") appKey: String,
        @Query("name") name: String
    ): PetQueryResponse




    /**
     * 印章识别
     * @param accessToken access_token
     * @param params 请求参数
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/seal")
    @FormUrlEncoded
    suspend fun recognizeSeal(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): SealIdentyResponse

    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/car")
    @FormUrlEncoded
    suspend fun recognizeCar(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): CarIdentyResponse

    /**
     * Same pattern as recognizeCar: the token goes in the query and the form fields go in the
     * body.
     */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    @FormUrlEncoded
    suspend fun recognizeRedWine(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): RedWineResponse

    // ==================== 协议配置 ====================

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<AgreementItem>>

    // ==================== 反馈 ====================

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(@Body request: FeedbackRequest): ApiResponse<String>

    // ==================== 配置信息列表 ====================
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun listConfigInfo(@Body request: ConfigInfoRequest): ApiResponse<ConfigInfoItem>

}
