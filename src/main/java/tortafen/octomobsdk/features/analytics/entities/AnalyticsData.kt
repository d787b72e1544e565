/*
 * Holds the three sections of an analytics payload; Gson writes each non-null section under its
 * social, device or user key.
 */
package tortafen.octomobsdk.features.analytics.entities

import com.google.gson.annotations.SerializedName

data class AnalyticsData(

        @SerializedName("social")
        var social: Social? = null,

        @SerializedName("device")
        var device: Device? = null,

        @SerializedName("user")
        var user: User? = null

) {
    override fun toString() = "AnalyticsData(social=$social, device=$device, user=$user)"
}
