package tortafen.common.network

import com.google.gson.annotations.SerializedName

/**
 * Reply of the calls that only report whether they worked: 0 means done.
 */
data class ResultResponse(
    @SerializedName("result") val result: Int = 0
)
