/*
 * Holds user and app context for an analytics payload, which Gson serializes under snake_case
 * keys. All fields start null and are filled by callers.
 */
package tortafen.octomobsdk.features.analytics.entities

import com.google.gson.annotations.SerializedName

data class User(

        @SerializedName("country")
        var country: String? = null,

        @SerializedName("user_id")
        var userId: String? = null,

        @SerializedName("city")
        var city: String? = null,

        @SerializedName("ads_id")
        var adsId: String? = null,

        @SerializedName("bundle_id")
        var bundleId: String? = null,

        @SerializedName("platform_name")
        var platformName: String? = null,

        @SerializedName("lang")
        var lang: String? = null,

        @SerializedName("user_agent")
        var userAgent: String? = null

) {
    /**
     * Writes the fixed literal Android into platformName, which is sent as platform_name. Calling
     * it again changes nothing.
     */
    fun setAndroidPlatform() {
        platformName = "Android"
    }

    override fun toString() =
            "User(country=$country, userId=$userId, city=$city, adsId=$adsId, bundleId=$bundleId, platformName=$platformName, lang=$lang, userAgent=$userAgent)"
}
