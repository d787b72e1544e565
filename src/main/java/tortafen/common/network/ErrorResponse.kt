/*
 * Gson wrapper whose "error" JSON object becomes an ApiError; getError returns null when absent.
 */
package tortafen.common.network

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error") private var error: ApiError? = null
) {
    fun getError(): ApiError? {
        return error
    }
}
