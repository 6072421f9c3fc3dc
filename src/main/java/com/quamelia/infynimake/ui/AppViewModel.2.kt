package com.quamelia.infynimake.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.quamelia.infynimake.data.ApiResponse
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.HttpException

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val gson = Gson()

    var token: String = ""
        private set

    private val _staffLoadError = MutableStateFlow<String?>(null)
    private val _staffLoading = MutableStateFlow(false)

    private suspend fun staffLoad(
        block: suspend () -> ApiResponse,
        onOk: suspend (ApiResponse) -> Unit,
    ) {
        _staffLoading.value = true
        try {
            val res = apiRequire(block)
            if (!res.ok) {
                _staffLoadError.value = res.error ?: "Request failed"
                return
            }
            onOk(res)
        } catch (e: HttpException) {
            // Drop the stored session when the server rejects it.
            if (e.code() == 401 && token.isNotBlank()) clearInvalidSession()
            else _staffLoadError.value = apiErrorFromHttp(e)
        } catch (e: Exception) {
            _staffLoadError.value = e.message?.takeIf { it.isNotBlank() } ?: "Network error"
        } finally {
            // This runs on the early return for a non-ok response too, so loading never stays
            // stuck on true.
            _staffLoading.value = false
        }
    }

    fun clearStaffLoadError() {
        _staffLoadError.value = null
    }

    /**
     * Every failure comes back as null. A 401 also drops the session, but only when a token is
     * held.
     */
    suspend fun apiOrNull(block: suspend () -> ApiResponse): ApiResponse? {
        return try {
            block()
        } catch (e: HttpException) {
            if (e.code() == 401 && token.isNotBlank()) clearInvalidSession()
            null
        } catch (_: Exception) {
            null
        }
    }

    private fun apiErrorFromHttp(e: HttpException): String {
        // The error body can be read only once, so it is read here and closed by use.
        val raw = e.response()?.errorBody()?.use { it.string() }
        if (!raw.isNullOrBlank()) {
            // A body that isn't JSON, or has no error field, falls through to the status-code text
            // below.
            runCatching { gson.fromJson(raw, ApiResponse::class.java).error }
                .getOrNull()
                ?.let { return it }
        }
        return when (e.code()) {
            401 -> "Invalid credentials"
            403 -> "Access denied"
            404 -> "Not found"
            else -> "Request failed (${e.code()})"
        }
    }

    /**
     * Every failure is rethrown as a plain Exception carrying a readable message, with "Network
     * error" when there is none.
     */
    private suspend fun apiRequire(block: suspend () -> ApiResponse): ApiResponse {
        return try {
            block()
        } catch (e: HttpException) {
            throw Exception(apiErrorFromHttp(e))
        } catch (e: Exception) {
            throw Exception(e.message?.takeIf { it.isNotBlank() } ?: "Network error")
        }
    }

    private suspend fun <T> apiCall(
        block: suspend () -> ApiResponse,
        onOk: suspend (ApiResponse) -> T,
    ): Result<T> {
        return runCatching {
            val res = apiRequire(block)
            // A response that arrives but has ok false still becomes a failed Result.
            if (!res.ok) throw Exception(res.error ?: "Request failed")
            onOk(res)
        }
    }

}
