/*
 * Carries payment and display settings from the server, and saveSettings writes the ones that are
 * present into the support preferences.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSupport

data class FuckGp(
    @SerializedName("show_proceed_button")
    val showProceedButton: Boolean? = true,
    @SerializedName("pay_error_fallback_url")
    val payErrorFallbackUrl: String? = null,
    @SerializedName("pre_order_popup_urls")
    val preOrderPopupUrls: Array<PreOrderPopupUrlsItem>? = null,
    @SerializedName("is_full_screen")
    val isFullScreen: Boolean? = false,
){

    fun saveSettings() {
        // Each setting is written only when non-null, so an absent value keeps what was stored
        // before.
        payErrorFallbackUrl?.run {
            PrefSupport.errorRedirectUrl = this
        }
        preOrderPopupUrls?.let {
            // A present list replaces the stored one entirely, and an empty array clears it. For
            // example, locale en with url x is stored as en|x, and a null part is written as the
            // text null.
            PrefSupport.preOrderPopupUrls.clear()
            // each entry is stored as "locale|url"
            PrefSupport.preOrderPopupUrls.addAll(it.map { url ->
                "${url.locale}|${url.url}"
            })
        }
        showProceedButton?.run {
            PrefSupport.showProceedButton = this
        }
        isFullScreen?.run {
            PrefSupport.isFullScreen = this
        }
    }
}
