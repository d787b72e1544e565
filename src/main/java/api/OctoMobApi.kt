/*
 * Gives a task an ApiClient for "prefix + baseUrl + /api/v2/", building and caching one Retrofit
 * client per full url. All of them share one OkHttp client, whose interceptor adds the game key
 * header and, if the request has none of its own, a Bearer header with the stored session token.
 */
package api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

/**
 * Hands a task the backend client for one host ("https://core.", "https://auth." or "https://misc.").
 */
internal object OctoMobApi {

    /**
     * The cache key is the full url, so a changed baseUrl gets a new client, and the old one stays
     * in the map.
     */
    private val clients = HashMap<String, ApiClient>()

    /**
     * The client is built lazily at its first use, but the interceptor reads the key and token on
     * each request, so later token changes apply.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // The game is known by its key, the user by the session token.
            request.header("X-Game-Key", TortaFen.getInstance().secretKey)
            val token = PrefSession.token
            if (!token.isNullOrBlank() && chain.request().header("Authorization") == null) {
                request.header("Authorization", "Bearer $token")
            }
            chain.proceed(request.build())
        }.build()
    }

    fun withApi(prefix: String, task: (ApiClient) -> Unit) {
        val url = prefix + TortaFen.getInstance().baseUrl + "/api/v2/"
        // The lock makes getOrPut atomic, so two threads asking for the same url at once cannot
        // build two clients.
        val client = synchronized(clients) {
            clients.getOrPut(url) {
                Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .build()
                    .create(ApiClient::class.java)
            }
        }
        // The task runs on the caller's thread, outside the lock.
        task(client)
    }
}
