/*
 * Gson body for a social login. force, access token and external id are private vars that the
 * setters below can change after construction, while locale stays fixed from PrefGame.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SocialLoginRequest(
    @SerializedName("external_id") private var externalId: String? = null,
    @SerializedName("access_token") private var accessToken: String? = null,
    @SerializedName("api_version") private var apiVersion: String? = null,
    @SerializedName("force") private var force: Boolean? = false,
    @SerializedName("locale") private val locale: String? = "${PrefGame.getLanguage()}_${PrefGame.getCountry()}"
) {
    /** Not sent: whether the provider's app may be opened for the log in. */
    @Transient
    var tryOpenApp: Boolean = false

    /**
     * These setters are the only way to change the private fields from outside, since Kotlin gives
     * private properties no public accessors.
     */
    fun setForce(force: Boolean?) { this.force = force }
    fun setAccessToken(token: String?) { this.accessToken = token }
    fun setExternalId(id: String?) { this.externalId = id }
}
