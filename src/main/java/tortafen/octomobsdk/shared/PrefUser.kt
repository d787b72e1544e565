/*
 * Keeps one process-wide store of user profile fields and of auth, analytics and platform keys,
 * each property read from and written to SharedPreferences through Kotpref delegates. A read
 * returns the declared default until a value is assigned. Nullable properties separate an unset
 * value (null default) from any stored string.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefUser: KotprefModel() {

    /**
     * Auth app ids default to fixed literal strings rather than null, so reading one before any
     * assignment returns that literal, never null.
     */
    var authAppIdFb: String? by nullableStringPref("YOUR_FACEBOOK_APP_ID")
    var authAppIdVk: String? by nullableStringPref("YOUR_VK_APP_ID")
    var authAppIdGoogle: String? by nullableStringPref("1")
    var authAppIdGooglePlay: String? by nullableStringPref("1")

    var authAppIdHuawei: String? by nullableStringPref("YOUR_HUAWEI_APP_ID")




    /**
     * Null until assigned, so callers must handle null before an id has been stored.
     */
    var internalClientId: String? by nullableStringPref(null)
    var adverstingClientId: String? by nullableStringPref(null)

    var country: String? by nullableStringPref(null)
    var city: String? by nullableStringPref(null)
    /**
     * Profile fields are non-nullable, so a read before assignment returns an empty string rather
     * than null.
     */
    var userName by stringPref("")
    var email by stringPref("")
    var platform by stringPref("")
    var userNikNameSocial by stringPref("")
    var userIdSocial by stringPref("")
    var userNikName by stringPref("")
    var profilePicture by stringPref("")
    var gender by stringPref("")
    var age by stringPref("")
    var birthday by stringPref("")


    var amplitudeKey: String? by nullableStringPref(null)
    var appsflyerToken: String? by nullableStringPref(null)

    /**
     * Unlike the nullable tracker values around it, the host is non-nullable with a fixed default,
     * so a read always returns a string.
     */
    var appsflyerHost: String by stringPref("appsflyersdk.com")

    var myTrackerToken: String? by nullableStringPref(null)
    var mixpanelToken: String? by nullableStringPref(null)

    private var adMobAppId by stringPref("")
    var FirebaseApplicationId: String? by nullableStringPref(null)
    var FirebaseApiKey: String? by nullableStringPref(null)
    var FirebaseDatabaseUrl: String? by nullableStringPref(null)
    var FirebaseStorageBucket: String? by nullableStringPref(null)
    var FirebaseClientTokenId: String? by nullableStringPref(null)
    var firebaseProjectID: String? by nullableStringPref(null)
    var googleOAuthWebId: String? by nullableStringPref(null)
    var googleBillingLicenseKey: String? by nullableStringPref(null)
    var facebookKey: String? by nullableStringPref(null)
    /**
     * Stored as an integer defaulting to zero, unlike the string-typed keys around it.
     */
    var vkKey: Int by intPref(0)

    var devToDevAppID: String? by nullableStringPref(null)
    var devToDevSecretKey: String? by nullableStringPref(null)



    var  userHaveRealAccount : Boolean by booleanPref(false)

    /**
     * Only ever sets the flag to true; nothing in this object sets it back to false.
     */
    fun setUserHaveRealAccount(){
        userHaveRealAccount=true
    }


    var  ruStoreAppId : String? by nullableStringPref(null)

    var ruStoreScheme: String by stringPref("sdkscheme")

    var useNativePayments: Boolean by booleanPref(false)
}
