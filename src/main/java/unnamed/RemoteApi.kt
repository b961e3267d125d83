/*
 * Declares the backend calls as Retrofit suspend functions, with paths relative to the base URL
 * the Retrofit instance is built with. Most calls return their payload wrapped in ApiResponse;
 * listActivities returns PaginatedActivities instead. Deleting the account and creating, uploading
 * points to or finishing an activity take an Idempotency-Key header whose value the caller
 * supplies.
 */
package unnamed

import com.ralvira.data.remote.dto.*
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's account calls. */
interface AuthApi {
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiResponse<AuthTokenData>

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): ApiResponse<AuthTokenData>

    @POST("auth/logout")
    suspend fun logout(): ApiResponse<EmptyData>

    @GET("auth/profile")
    suspend fun fetchProfile(): ApiResponse<UserDto>

    @HTTP(method = "DELETE", path = "auth/account", hasBody = true)
    suspend fun deleteAccount(@Header("Idempotency-Key") key: String, @Body body: DeleteAccountRequest): ApiResponse<EmptyData>

    @POST("auth/reset-password")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): ApiResponse<EmptyData>

    @POST("auth/forgot-password")
    suspend fun send(@Body body: ForgotPasswordRequest): ApiResponse<EmptyData>
}

/** The backend's activity, reward and installation calls. */
interface RemoteApi {
    @POST("activities")
    suspend fun createActivity(@Header("Idempotency-Key") key: String, @Body body: CreateActivityRequest): ApiResponse<ActivityDto>

    /**
     * {id} is replaced by the id argument, e.g. 42 gives activities/42/points.
     */
    @POST("activities/{id}/points")
    suspend fun uploadPoints(@Header("Idempotency-Key") key: String, @Path("id") id: Long, @Body body: SubmitPointsRequest): ApiResponse<EmptyData>

    @POST("activities/{id}/finish")
    suspend fun finishActivity(@Header("Idempotency-Key") key: String, @Path("id") id: Long, @Body body: FinishActivityRequest): ApiResponse<FinishActivityResponseDto>

    @GET("activities/{id}")
    suspend fun getActivity(@Path("id") id: Long): ApiResponse<ActivityDto>

    /**
     * page and perPage are sent as query parameters, e.g. page 2 with 20 per page gives
     * activities?page=2&per_page=20.
     */
    @GET("activities")
    suspend fun listActivities(@Query("page") page: Int, @Query("per_page") perPage: Int): PaginatedActivities

    @GET("dashboard")
    suspend fun getDashboard(): ApiResponse<DashboardDto>

    @GET("wallet")
    suspend fun getWallet(): ApiResponse<WalletDto>

    /**
     * Same paging parameters as listActivities, but the entries come wrapped in ApiResponse.
     */
    @GET("wallet/ledger")
    suspend fun getLedger(@Query("page") page: Int, @Query("per_page") perPage: Int): ApiResponse<List<WalletTransactionDto>>

    @POST("installations")
    suspend fun registerInstallation(@Body body: RegisterInstallationRequest): ApiResponse<InstallationDto>
}
