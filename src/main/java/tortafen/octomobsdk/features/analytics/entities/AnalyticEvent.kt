package tortafen.octomobsdk.features.analytics.entities

import com.google.gson.annotations.SerializedName

/**
 * One analytics event as the backend stores it.
 */
data class AnalyticEvent(
    @SerializedName("event") val event: String,
    @SerializedName("payload") val payload: Any? = null
)
