/*
 * Retrofit description of the SDK's backend calls, where each method returns a Deferred from the
 * coroutine call adapter that completes with the parsed Gson body. The interface does not fix a
 * host: OctoMobApi.withApi builds one instance per base url, and the caller chooses the core, auth
 * or misc prefix to match the group a method is listed under. Paths have no leading slash, so
 * Retrofit resolves them under the "/api/v2/" base. Retrofit leaves out a null @Query or @Header
 * value, so a nullable token or proxy_url is simply absent from the request.
 */
package api

import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tortafen.common.network.ResultResponse
import tortafen.octomobsdk.features.analytics.entities.AnalyticEvent
import tortafen.octomobsdk.features.analytics.entities.AnalyticsRegisterRequest
import tortafen.octomobsdk.network.request.RegisterRequest
import tortafen.octomobsdk.network.request.SendLangRequest
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.network.request.SwitchLangRequest
import tortafen.octomobsdk.network.request.billing.BillingPingVerificationRequest
import tortafen.octomobsdk.network.request.billing.BillingSessionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransactionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransactionResponse
import tortafen.octomobsdk.network.request.pushes.PushTokenUpdateRequest
import tortafen.octomobsdk.network.request.support.ZendeskTicketUpdateRequest
import tortafen.octomobsdk.network.response.auth.AuthDataResponse
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.network.response.billing.BillingSessionResponse
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.network.response.locales.LocalesResponse
import tortafen.octomobsdk.network.response.server.ChangeServerByExternalRequest
import tortafen.octomobsdk.network.response.server.ChangeServerRequest

/**
 * The SDK's backend. Paths are relative to "<host prefix><base url>/api/v2/"; the session token goes in the
 * Authorization header (see OctoMobApi).
 */
internal interface ApiClient {

    // misc host

    @GET("locales")
    fun fetchLocales(@Query("locale") locale: String?): Deferred<LocalesResponse>

    /**
     * This is one of the calls that sends the game id and key as query parameters, besides the
     * X-Game-Key header the client adds to every request.
     */
    @POST("push-tokens")
    fun pushTokenAsync(
        @Query("game_id") gameId: String,
        @Query("game_key") gameKey: String,
        @Body request: PushTokenUpdateRequest
    ): Deferred<ResultResponse>

    @POST("tickets")
    fun updateZendeskTicket(@Body request: ZendeskTicketUpdateRequest): Deferred<ResultResponse>

    @POST("events")
    fun sendEvent(@Body event: AnalyticEvent): Deferred<ResultResponse>

    @POST("devices")
    fun registerDevice(@Body request: AnalyticsRegisterRequest): Deferred<ResultResponse>

    // core host

    @GET("langs")
    fun fetchLanguages(): Deferred<LangsResponse>

    /**
     * The request posts the chosen code and gets back the same LangsResponse shape as
     * fetchLanguages; SelectLanguageJob passes it on to LanguageChangeJob.
     */
    @POST("langs")
    fun switchLanguage(@Body request: SwitchLangRequest): Deferred<LangsResponse>

    /**
     * The request has no body or parameters; the user is known only from the Authorization header
     * that OctoMobApi's interceptor adds from the stored token.
     */
    @POST("heartbeat")
    fun heartbeat(): Deferred<ResultResponse>

    /**
     * The token here is passed as a query parameter; when it is null, the parameter is dropped and
     * only the header token, if there is one, identifies the user.
     */
    @GET("session")
    fun checkSession(@Query("game_id") gameId: String, @Query("token") token: String?): Deferred<AuthDataResponse>

    /**
     * Both this and the server switches below return GameDataResponse.
     */
    @POST("game-sessions")
    fun startGameSession(): Deferred<GameDataResponse>

    @POST("game-servers/switch")
    fun changeServer(@Body request: ChangeServerRequest): Deferred<GameDataResponse>

    @POST("game-servers/switch-external")
    fun changeServerByExternal(@Body request: ChangeServerByExternalRequest): Deferred<GameDataResponse>

    /**
     * The explicit header takes priority, because the interceptor only adds its Bearer token when
     * a request has no Authorization header; a null bearer leaves that to the stored token.
     */
    @POST("payment-sessions")
    fun createPaymentSession(
        @Body data: BillingSessionRequest,
        @Header("Authorization") bearer: String?
    ): Deferred<BillingSessionResponse>

    @POST("transactions")
    fun createTransaction(@Body request: BillingTransactionRequest): Deferred<BillingTransactionResponse>

    /**
     * The request posts a verification ping for a purchase and expects only a ResultResponse.
     */
    @POST("transactions/ping")
    fun pingPurchase(@Body request: BillingPingVerificationRequest): Deferred<ResultResponse>

    // auth host

    @POST("guest")
    fun sendLang(
        @Query("game_id") gameId: String,
        @Query("token") token: String?,
        @Body request: SendLangRequest
    ): Deferred<AuthResponse>

    /**
     * gameKey goes in the query as well as the header the interceptor adds.
     */
    @POST("register")
    fun register(
        @Query("game_id") gameId: String,
        @Body request: RegisterRequest,
        @Query("game_key") gameKey: String
    ): Deferred<AuthResponse>

    /**
     * domain fills the {domain} path segment and is URL-encoded by Retrofit; proxy_url is sent
     * only when it is not null.
     */
    @POST("social/{domain}")
    fun socialLogin(
        @Path("domain") domain: String,
        @Query("proxy_url") proxyUrl: String?,
        @Body request: SocialLoginRequest
    ): Deferred<AuthResponse>
}
