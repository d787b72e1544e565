package app.ui

import android.util.Log
import app.error.ResponseException
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import tortafen.common.network.ErrorResponse

/**
 * Awaits a call and hands its result to onSuccess on the main thread. A failure reaches onError as a
 * ResponseException that carries the server's ApiError code (or the HTTP status, or null without a reply).
 */
internal object AsyncBridge {

    /**
     * onSuccess runs inside the coroutine, on the main thread. The default onError only logs.
     */
    fun <T> handle(
        call: Deferred<T>,
        onSuccess: suspend (T) -> Unit,
        onError: (ResponseException) -> Unit = { Log.e("TortaFen", "Request failed", it) }
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            // Every Exception from await goes to onError, and onSuccess is then skipped.
            val result = try {
                call.await()
            } catch (e: Exception) {
                onError(toResponseException(e))
                return@launch
            }
            onSuccess(result)
        }
    }

    private fun toResponseException(e: Exception): ResponseException {
        // A ResponseException passes through unchanged, keeping its code.
        if (e is ResponseException) return e
        // A failure without an HTTP reply gets a null code.
        if (e !is HttpException) return ResponseException(e.message ?: e.toString(), null)
        // An error body that is missing or not valid ErrorResponse JSON is ignored, and the HTTP
        // status is used instead.
        val apiError = try {
            Gson().fromJson(e.response()?.errorBody()?.string(), ErrorResponse::class.java)?.getError()
        } catch (ignored: Exception) {
            null
        }
        // The server's own code wins over the HTTP status, e.g. an ApiError code from a 400 reply
        // is used instead of 400.
        return if (apiError?.code != null) {
            ResponseException(apiError.getLocalizedMessage(), apiError.code)
        } else {
            ResponseException(e.message(), e.code())
        }
    }
}
