/*
 * Envelope for registering an analytics event, which Gson serializes under the short keys t, d, v
 * and ts.
 */
package tortafen.octomobsdk.features.analytics.entities

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Each new instance stamps ts with the current epoch milliseconds and starts d as an empty
 * AnalyticsData.
 */
data class AnalyticsRegisterRequest(

        @SerializedName("t")
        var type: Int? = null,

        @SerializedName("d")
        var data: AnalyticsData? = AnalyticsData(),

        @SerializedName("v")
        var version: String? = "1.7.18",

        @SerializedName("ts")
        var timestamp: Long? = Date().time

) {
    override fun toString() = "AnalyticsRegisterRequest(T=$type, D=$data, V=$version, ts=$timestamp)"
}
