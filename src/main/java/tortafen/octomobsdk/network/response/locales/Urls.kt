/*
 * Groups the Support and Community link objects, whose JSON keys are capitalized.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName

data class Urls(
    @SerializedName("Support")
    val support: Support? = null,
    @SerializedName("Community")
    val community: Community? = null,
)
