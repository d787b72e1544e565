/*
 * Persists Kotpref boolean flags controlling which login buttons show; every button defaults to
 * shown except Huawei, which defaults to hidden.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefUI: KotprefModel() {

    var showFBLoginButton  by booleanPref(true)
    var showGoogleLoginButton  by booleanPref(true)
    var showGooglePlayLoginButton  by booleanPref(true)
    var showVKLoginButton  by booleanPref(true)
    var showHWLoginButton  by booleanPref(false)



}
