/*
 * Holds the configuration returned after authentication and copies it into the SDK's preference
 * stores. Gson fills AuthDataResponse from the JSON keys named in the SerializedName annotations.
 * saveToPrefs then writes keys and tokens to PrefUser, login button flags to PrefUI, and URLs and
 * switches to PrefGame and PrefSession. After those writes it starts analytics and Firebase.
 * Nested sections such as the actions menu, Zendesk and the updater get their own save or check
 * calls, and each is skipped when its section is null.
 */
package tortafen.octomobsdk.network.response.auth

import android.os.Handler
import android.os.Looper
import strings.transform
import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.initFirebase
import tortafen.octomobsdk.network.response.auth.inbox.InboxKeys
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * leaves a key that is missing from the JSON at that default. For example, showHWLoginButton stays
 * false while the other four login buttons stay true.
 */
data class AuthDataResponse(
    @SerializedName("FirebaseDatabaseUrl")
    var firebaseDatabaseUrl: String? = null,
    @SerializedName("FirebaseApplicationId")
    var firebaseApplicationId: String? = null,
    @SerializedName("facebookKey")
    var facebookKey: String? = null,
    @SerializedName("googleOAuthWebId")
    var googleOAuthWebId: String? = null,
    @SerializedName("FirebaseClientTokenId")
    var firebaseClientTokenId: String? = null,
    @SerializedName("firebaseProjectID")
    var firebaseProjectID: String? = null,
    @SerializedName("vkKey")
    var vkKey: String? = null,
    @SerializedName("FirebaseApiKey")
    var firebaseApiKey: String? = null,
    @SerializedName("FirebaseStorageBucket")
    var firebaseStorageBucket: String? = null,
    @SerializedName("authAppIdFb")
    var authAppIdFb: String? = null,
    @SerializedName("authAppIdGoogle")
    var authAppIdGoogle: String? = null,
    @SerializedName("authAppIdGooglePlay")
    var authAppIdGooglePlay: String? = null,
    @SerializedName("authAppIdVk")
    var authAppIdVk: String? = null,
    @SerializedName("authAppIdHuawei")
    var authAppIdHuawei: String? = null,
    @SerializedName("googleBillingLicenseKey")
    var googleBillingLicenseKey: String? = null,
    @SerializedName("amplitudeToken")
    var amplitudeToken: String? = null,
    @SerializedName("appsflyerToken")
    var appsflyerToken: String? = null,
    @SerializedName("appsflyerHost")
    var appsflyerHost: String? = null,
    @SerializedName("myTrackerTokenSDK")
    var myTrackerToken: String? = null,
    @SerializedName("mixpanelToken")
    var mixpanelToken: String? = null,
    @SerializedName("showFBLoginButton")
    var showFBLoginButton: Boolean = true,
    @SerializedName("showGoogleLoginButton")
    var showGoogleLoginButton: Boolean = true,
    @SerializedName("showGooglePlayLoginButton")
    var showGooglePlayLoginButton: Boolean = true,
    @SerializedName("showHWLoginButton")
    var showHWLoginButton: Boolean = false,
    @SerializedName("showVKLoginButton")
    var showVKLoginButton: Boolean = true,
    @SerializedName("passwordRestoreURL")
    var passwordRestoreURL: String? = null,
    @SerializedName("isAutoGuestAllowed")
    var isAutoGuestAllowed: Boolean = true,
    @SerializedName("updater")
    var updater: Updater? = null,
    @SerializedName("fuck_gp")
    val fuckGp: FuckGp? = null,
    @SerializedName("allowBackButtonForWebView")
    var allowBackButtonForWebView: Boolean = true,
    @SerializedName("supportURL")
    var supportURL: String? = null,
    @SerializedName("agreementURL")
    var agreementURL: String? = null,
    @SerializedName("communityURL")
    var communityURL: String? = null,
    @SerializedName("actions_menu")
    var actionsMenuResponse: ActionsMenuResponse? = null,
    @SerializedName("zendesk")
    val zendesk: Zendesk? = null,
    @SerializedName("devToDevAppID")
    val devToDevAppID: String? = null,
    @SerializedName("devToDevSecretKey")
    val devToDevSecretKey: String? = null,
    @SerializedName("enable_login_callback")
    val enableLoginCallback: Boolean? = false,
    @SerializedName("xiaomi_webhook_url")
    val xiaomiWebHookURL: String? = null,
    @SerializedName("inbox")
    var inbox: InboxKeys? = null,
    @SerializedName("rustore")
    var ruStore: RuStoreKeys? = null,
    @SerializedName("useNativePayments")
    var useNativePayments:Boolean? = false

) {
    // Writes in a fixed order: plain values first, then analytics and Firebase start, then the
    // nested sections save themselves. Any step that throws stops every write after it.
    fun saveToPrefs() {
        // Most strings pass through transform() before storage. A null field is assigned as null,
        // not skipped.
        PrefUser.FirebaseDatabaseUrl = firebaseDatabaseUrl?.transform()
        PrefUser.FirebaseApiKey = firebaseApiKey?.transform()
        PrefUser.FirebaseStorageBucket = firebaseStorageBucket?.transform()
        PrefUser.FirebaseApplicationId = firebaseApplicationId?.transform()
        PrefUser.FirebaseClientTokenId = firebaseClientTokenId?.transform()
        PrefUser.firebaseProjectID = firebaseProjectID?.transform()
        PrefUser.facebookKey = facebookKey?.transform()
        PrefUser.googleOAuthWebId = googleOAuthWebId?.transform()
        // A null vkKey is stored as 0. A non-numeric string makes toInt() throw
        // NumberFormatException, which aborts saveToPrefs before any later preference is written.
        PrefUser.vkKey = vkKey?.toInt() ?: 0
        PrefUser.authAppIdFb = authAppIdFb?.transform()
        PrefUser.authAppIdGoogle = authAppIdGoogle?.transform()
        PrefUser.authAppIdGooglePlay = authAppIdGooglePlay?.transform()
        PrefUser.authAppIdVk = authAppIdVk?.transform()
        PrefUser.authAppIdHuawei = authAppIdHuawei?.transform()
        PrefUser.googleBillingLicenseKey = googleBillingLicenseKey?.transform()
        PrefUser.amplitudeKey = amplitudeToken?.transform()
        PrefUser.appsflyerToken = appsflyerToken?.transform()
        // Unlike its neighbours, appsflyerHost is assigned only when non-null and is stored
        // without transform(), so a null here leaves the earlier stored host in place.
        appsflyerHost?.let { PrefUser.appsflyerHost = it }
        PrefUser.myTrackerToken = myTrackerToken?.transform()
        PrefUser.mixpanelToken = mixpanelToken?.transform()
        PrefUser.devToDevAppID = devToDevAppID?.transform()
        PrefUser.devToDevSecretKey = devToDevSecretKey?.transform()
        // The RuStore application id is transformed, but the scheme below is not. When ruStore or
        // its deepLinkScheme is null, the scheme falls back to "octoscheme".
        PrefUser.ruStoreAppId = ruStore?.applicationId?.transform()
        PrefUser.ruStoreScheme = ruStore?.deepLinkScheme ?: "octoscheme"
        // A null from JSON is stored as false.
        PrefUser.useNativePayments = useNativePayments?:false

        // These booleans are non-null with defaults, so they are copied directly with no
        // transform.
        PrefUI.showFBLoginButton = showFBLoginButton
        PrefUI.showGoogleLoginButton = showGoogleLoginButton
        PrefUI.showGooglePlayLoginButton = showGooglePlayLoginButton
        PrefUI.showVKLoginButton = showVKLoginButton
        PrefUI.showHWLoginButton = showHWLoginButton
        PrefGame.forgotPasswordUrl = passwordRestoreURL
        PrefGame.isAutoGuestAllowed = isAutoGuestAllowed
        PrefGame.allowBackButtonForWebView = allowBackButtonForWebView
        PrefGame.agreementUrl = agreementURL
        PrefSession.inboxUrl = inbox?.url

        // This runs only after every token and key above has been assigned to PrefUser.
        TortaFen.instance.analytic.initAnalytics()
        // Push starts once the Firebase keys above are stored (it does nothing without them).
        TortaFen.instance.initFirebase()

        // The update check runs on the main thread after a delay
        Handler(Looper.getMainLooper()).postDelayed({ updater?.checkUpdate() }, 3000)

        // actionsMenuResponse, zendesk, updater and fuckGp each persist or act on their own data.
        // A missing JSON section makes that call a no-op through ?.
        actionsMenuResponse?.saveToPref()

        zendesk?.saveConfig()
        fuckGp?.saveSettings()
        // Comparing with true maps both null and false to false.
        PrefSession.enableLoginCallback = enableLoginCallback == true
        // Stored as received, with no transform.
        PrefGame.xiaomiWebhookUrl = xiaomiWebHookURL

        // initAnalytics ran above, so analytics is on.
        PrefAnalytics.analyticsEnabled = true
    }
}
