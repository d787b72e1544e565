/*
 * Gson response describing which menu buttons to show, the menu background colour, the floating
 * button's visibility and geometry, and support-link token flags. saveToPref copies every field
 * into PrefGame and fills each missing value with a fixed default, so the stored settings never
 * hold nulls.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName

import tortafen.octomobsdk.shared.PrefGame

data class ActionsMenuResponse(
    @SerializedName("show_bt_server")
    val showBtServer: Boolean? = null,

    @SerializedName("show_bt_exit")
    val showBtExit: Boolean? = null,

    @SerializedName("show_bt_auth")
    val showBtAuth: Boolean? = null,

    @SerializedName("show_bt_community")
    val showBtCommunity: Boolean? = null,

    @SerializedName("show_bt_support")
    val showBtSupport: Boolean? = null,

    @SerializedName("bg_color")
    val bgColor: String? = null,

    @SerializedName("show_bt_buy")
    val showBtBuy: Boolean? = null,

    @SerializedName("show_floating_button")
    val showFloatingButton: Boolean? = false,

    @SerializedName("fb_x_Percent")
    val fbXPercent: Int? = null,

    @SerializedName("fb_y_Percent")
    val fbYPercent: Int? = null,

    @SerializedName("fb_width")
    val fbWidth: Int? = null,

    @SerializedName("fb_height")
    val fbHeight: Int? = null,

    @SerializedName("supportKeys")
    var supportKeys: SupportKeys? = null


) {

    internal fun saveToPref() {
        PrefGame.showBtServer = showBtServer ?: true
        PrefGame.showBtExit = showBtExit ?: true
        PrefGame.showBtAuth = showBtAuth ?: true
        PrefGame.showBtCommunity = showBtCommunity ?: true
        PrefGame.showBtSupport = showBtSupport ?: true
        PrefGame.showBtBuy = showBtBuy ?: true
        PrefGame.bgColor = bgColor ?: "#66000000"
        // A missing flag hides the floating button, and only an explicit true shows it, while the
        // buttons above default to shown.
        PrefGame.showFloatingButton = showFloatingButton == true
        // Position percentages and size fall back to 0 when absent.
        PrefGame.fbXPercent = fbXPercent ?: 0
        PrefGame.fbYPercent = fbYPercent ?: 0
        PrefGame.fbWidth = fbWidth ?: 0
        PrefGame.fbHeight = fbHeight ?: 0

        // The `let` runs on the nullable result, so a missing supportKeys still enters the block
        // and stores true.
        supportKeys?.useAuthToken4SupportLinks.let {
            PrefGame.useAuthToken4SupportLinks = it ?: true
        }
        supportKeys?.useAuthToken4CommunityLinks.let {
            PrefGame.useAuthToken4CommunityLinks = it ?: true
        }
    }
}
