/*
 * Builds the Retrofit client for the backend, with JSON handled by kotlinx serialization and an
 * OkHttp interceptor that attaches the saved session token.
 */
package unnamed

import android.content.Context
import com.ralvira.R
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds the backend client: base URL from R.string.api_base_url, the saved token as bearer. */
object ApiClient {
    /**
     * ignoreUnknownKeys lets responses carry fields the DTOs lack without failing to decode.
     */
    val json = Json { ignoreUnknownKeys = true }

    fun retrofit(context: Context, sessionStore: SessionStore): Retrofit {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = sessionStore.preferences.value.getString("auth_token", null)
            val request = chain.request()
            chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }
}
