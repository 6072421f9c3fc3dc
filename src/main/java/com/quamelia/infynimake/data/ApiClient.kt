package com.quamelia.infynimake.data

import com.google.gson.Gson
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * HTTP access to the shop backend at [baseUrl]. Each request carries "Authorization: Bearer" with
 * the token the provider gives at that moment, and no such header while the token is blank.
 */
class ApiClient(private val tokenProvider: () -> String) {
    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenProvider()
            val request = chain.request().newBuilder()
            if (token.isNotBlank()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    val api: InfyniMakeApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(http)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(InfyniMakeApi::class.java)

    /** Multipart upload of one product photo; the reply is read even on an error status. */
    suspend fun uploadProductImage(productId: Int, file: File, mimeType: String): ApiResponse =
        withContext(Dispatchers.IO) {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", productId.toString())
                .addFormDataPart("image", file.name, file.asRequestBody(mimeType.toMediaType()))
                .build()
            val request = Request.Builder().url(baseUrl + "admin/product_images.php").post(body).build()
            http.newCall(request).execute().use { response ->
                Gson().fromJson(response.body?.string().orEmpty(), ApiResponse::class.java)
                    ?: throw IOException("Upload failed (${response.code})")
            }
        }

    companion object {
        /** The backend's base URL, ending in a slash; the start and the tests point it at their server. */
        @Volatile
        var baseUrl: String = System.getProperty("infynimake.baseUrl") ?: "http://localhost:8080/"
    }
}
