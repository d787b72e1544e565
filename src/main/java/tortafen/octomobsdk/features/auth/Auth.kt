/*
 * Drives sign-in for the SDK: it sets up social login from keys held in the preference objects,
 * hooks the provider modules to success and error callbacks, shows the login and logout dialogs,
 * and sends session check, session start, guest language and social login requests. Login state
 * lives in PrefSession, PrefUser and PrefGame rather than in the instance, so logout clears it
 * there and later flows read it back. The activity must be attached before auth, confirmLogout or
 * the module wiring run, because activity is lateinit. If attachActivity comes before initialize,
 * it only stores the activity, and initialize finishes the wiring once configured is true.
 */
package tortafen.octomobsdk.features.auth

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import api.OctoMobApi
import callback.AuthErrorCallback
import callback.AuthSuccessCallback
import callback.SocialLoginCall
import com.google.firebase.auth.FirebaseAuth
import dialog.BaseDialogFragment
import dialog.ConfirmDialog
import dialog.DialogButtons
import app.error.PayError
import errors.LoginException
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedHashMap
import java.util.UUID
import login.FancyRegLoginDialog
import login.RegLoginDialog
import app.login.model.LoginResultItem
import app.login.model.SocialProvider
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.bringMainActivityToFront
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.network.request.SendLangRequest
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import app.ui.AsyncBridge
import app.session.DialogUtils
import app.session.checkInternet
import app.session.Strings
import app.LoginModules
import app.LoginProviderBase
import app.ResultHandler
import social.initSocialLogin
import strings.transform

class Auth(private val application: Application, private val analytic: Analytic, val callBack: TortaFen.TortaFenCallBack?) {

    /**
     * Holds state and request launchers shared by every Auth instance, callable without one.
     */
    companion object AuthLauncher {

        internal var launchStarted: Boolean = false

        /**
         * Sets tryOpenApp on the caller's request object, then hands it, with the login result and
         * this Auth, to a SocialLoginCall run against the auth host.
         */
        @JvmStatic
        fun sendSocialLogin(
            auth: Auth, request: SocialLoginRequest, tryOpenApp: Boolean,
            domain: String, proxyUrl: String, loginResult: LoginResultItem
        ) {
            request.tryOpenApp = tryOpenApp
            OctoMobApi.withApi("https://auth.", SocialLoginCall(request, domain, proxyUrl, loginResult, auth))
        }

        // Runs one session start at a time, and only when a session token is already stored.
        fun startSession(callBack: TortaFen.TortaFenCallBack? = null, onResult: ((Boolean) -> Unit)? = null) {
            // launchStarted is shared by every Auth instance; SessionStartCall resets it when the
            // request completes or fails, so only calls made while one is in flight are ignored.
            if (launchStarted) return

            // With no stored token nothing is sent and launchStarted stays false, so onResult is
            // not called in that case.
            if (!PrefSession.token.isNullOrBlank()) {
                launchStarted = true
                OctoMobApi.withApi("https://core.", SessionStartCall(callBack, onResult))
            }
        }
    }

    private lateinit var activity: FragmentActivity
    /**
     * Replaced by a new CompositeDisposable on each attachActivity call that gets past the
     * configured check; null until then.
     */
    internal var disposables: CompositeDisposable? = null
    private var firebaseAuth: FirebaseAuth? = null

    /**
     * Set once social login is set up; it makes later initialize calls return at once and lets
     * attachActivity do its wiring.
     */
    internal var configured: Boolean = false
    /**
     * Lets initialize skip the wiring when attachActivity already completed it.
     */
    private var listenersRegistered: Boolean = false
    /**
     * Set by refreshSession before each check; while true, non-forced refreshes are dropped.
     */
    internal var checkInProgress: Boolean = false

    var onLogin: ((LoginResultItem?) -> Unit)? = null

    /**
     * Time in milliseconds of the last session check, read by refreshSession for its 60-second
     * window.
     */
    internal var lastCheckTime = 0L

    fun resumeLoginFlow() {
        // Games that allow automatic guests send the language request, which makes a guest account,
        // instead of opening the login dialog; otherwise the dialog opens only when nobody is logged in.
        if (PrefGame.isAutoGuestAllowed && !PrefUser.userHaveRealAccount) {
            sendLanguage()
        } else if (PrefSession.loginState == LoginState.NONE) {
            auth()
        }
    }

    /**
     * Keys that change after configuration are not applied again, because of the early return.
     */
    fun initialize() {
        if (configured) return

        val hasSocialConfig = hasSocialConfig()

        // With no social keys at all, the social login setup is skipped and configured stays
        // false; the reply of this forced check runs initialize again once keys arrive.
        if (!hasSocialConfig) {
            refreshSession(true)
            return
        }

        // A missing Facebook or Google key becomes an empty string; the empty provider blocks
        // leave result handling to the ResultHandler that attachActivity sets on each module.
        application.initSocialLogin {
            facebook(PrefUser.facebookKey?.transform() ?: "") { }
            google(PrefUser.FirebaseClientTokenId?.transform() ?: "") { }
            googlePlay { }
            vk(PrefUser.vkKey) { }
            huawei { }
        }
        // configured must be set before attachActivity runs below, since that method returns
        // early while it is false.
        configured = true

        // Covers the case where attachActivity ran before configuration: the activity was stored
        // but its wiring was skipped, so it is done now.
        if (::activity.isInitialized && !listenersRegistered) {
            attachActivity(activity)
        }

        // When no locale is stored, locales are fetched first and the login flow resumes only from
        // the update callback.
        if (PrefLocales.locale.isNullOrBlank()) {
            TortaFen.getInstance().updateLocales { resumeLoginFlow() }
        } else {
            resumeLoginFlow()
        }
    }

    /**
     * True once a session check stored at least one social key.
     */
    internal fun hasSocialConfig() = !PrefUser.FirebaseApiKey.isNullOrBlank() ||
            !PrefUser.facebookKey.isNullOrBlank() ||
            !PrefUser.googleOAuthWebId.isNullOrBlank() ||
            PrefUser.vkKey > 0

    /**
     * The sign-in modules, for the activity results the game forwards.
     */
    internal val moduleMap get() = LoginModules.modules

    /**
     * Only acceptance leads to logout; declining does nothing. An IllegalStateException from the
     * fragment manager drops the dialog silently.
     */
    fun confirmLogout() {
        // Reading the lateinit activity throws if attachActivity was never called, and this
        // happens outside the try block.
        val act = activity
        val yesNo: (Boolean) -> Unit = { accepted -> if (accepted) logout() }

        TortaFen.getInstance().bringMainActivityToFront()

        try {
            val dialog = ConfirmDialog.newInstance(
                Strings.translate("Log out"),
                Strings.translate("Are you sure want to logout?"),
                DialogButtons.YES_NO
            )
            dialog.onAccept = { yesNo(true) }
            dialog.onDecline = { yesNo(false) }
            act.supportFragmentManager.beginTransaction().run {
                add(dialog, "Inform")
                commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            // fragment manager state issue — ignore
        }
    }

    /**
     * Gives the client a new random UUID and clears cookie, secret, token and login state before
     * the log-out callback fires, so the callback already sees the logged-out state. It then picks
     * a guest or the login dialog by the same rule as resumeLoginFlow.
     */
    fun logout() {
        PrefUser.internalClientId = UUID.randomUUID().toString()
        PrefSession.sessionCookie = null
        PrefSession.sessionSecret = null
        PrefSession.loginState = LoginState.NONE
        PrefSession.token = null

        TortaFen.getInstance().finishHTMLDialog()
        TortaFen.getInstance().tortaFenCallBack?.onUserLogOut()

        if (PrefGame.isAutoGuestAllowed && !PrefUser.userHaveRealAccount) {
            sendLanguage()
        } else {
            auth()
        }
    }

    /**
     * Runs only while no session token is held; the reply goes to SendLanguageCallback, and errors
     * go to the shared SendLanguageErrorCallback instance.
     */
    internal fun sendLanguage() {
        if (!PrefSession.token.isNullOrBlank()) return

        OctoMobApi.withApi("https://auth.") {
            AsyncBridge.handle(
                it.sendLang(PrefGame.gameId, PrefSession.token, SendLangRequest()),
                SendLanguageCallback(),
                SendLanguageErrorCallback.instance
            )
        }
    }

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        if (!configured) return

        LoginModules.setup(activity)
        disposables = CompositeDisposable()
        val onSuccess = AuthSuccessCallback(this)
        val onFailure = AuthErrorCallback(this)

        if (LoginModules.modules.isEmpty()) LoginModules.setup(activity)

        // One ResultHandler is shared by all modules, so every provider reports through the same
        // success and error callbacks tied to this Auth.
        val handler = ResultHandler(onSuccess, onFailure)
        // The module map is copied into a LinkedHashMap and swapped back in, keeping its iteration
        // order; entries with a null module stay as null entries.
        val attached = LinkedHashMap<SocialProvider, LoginProviderBase?>()
        for (entry in LoginModules.modules.entries) {
            entry.value?.callback = handler
            attached[entry.key] = entry.value
        }
        LoginModules.modules.run {
            clear()
            putAll(attached)
        }

        // Marks the wiring done so initialize does not repeat it for this instance.
        listenersRegistered = true
    }

    /**
     * A non-forced call is dropped while a check is in progress or within 60 seconds of
     * lastCheckTime. For example, lastCheckTime 100_000 and a current time of 150_000 give 50_000
     * < 60_000, so nothing is sent; force skips both tests.
     */
    fun refreshSession(force: Boolean) {
        if (!force && checkInProgress) return
        if (!force && System.currentTimeMillis() - lastCheckTime < 60_000) return
        // Set before the request, so overlapping non-forced calls are rejected until it is
        // cleared.
        checkInProgress = true

        OctoMobApi.withApi("https://core.") {
            AsyncBridge.handle(
                it.checkSession(PrefGame.gameId, PrefSession.token),
                SessionRefreshCallback(this, force),
                SessionRefreshErrorCallback(this)
            )
        }
    }

    fun auth() {
        // Shows the login dialog once an internet connection is confirmed.
        val onInternetChecked: (Boolean) -> Unit = { hasInternet ->
            if (hasInternet) {
                val act = activity
                val auth = this
                val dialogType = DialogType.BASIC

                TortaFen.getInstance().bringMainActivityToFront()

                // An existing dialog under the "Auth" tag stops a second one from opening;
                // otherwise all other dialogs are dismissed before the login dialog is added.
                val existing = act.supportFragmentManager.findFragmentByTag("Auth")

                if (existing is FancyRegLoginDialog ||
                    existing is RegLoginDialog) {
                    Log.e("TortaFen.Auth", "Authorization dialog is already showing.")
                } else {
                    DialogUtils.dismissAll(act)
                    try {
                        // Either dialog kind receives this Auth instance before it is added.
                        val dialog: BaseDialogFragment = when (dialogType) {
                            DialogType.FANCY -> FancyRegLoginDialog().also {
                                it.auth = auth
                            }
                            else -> RegLoginDialog().also {
                                it.auth = auth
                            }
                        }
                        act.supportFragmentManager.beginTransaction().run {
                            add(dialog, "Auth")
                            commitAllowingStateLoss()
                        }
                    } catch (e: IllegalStateException) {
                        // fragment manager state issue — ignore
                    }
                }
            } else {
                // Without internet no dialog is shown, and the failure is reported through
                // onUserAuthFailure instead.
                Log.w("TortaFen.Auth", "Internet connection required")
                TortaFen.getInstance().onUserAuthFailure(
                    PayError(null, "Internet connection required."))
            }
        }

        checkInternet(onInternetChecked)
    }

    fun authFb() {
        try {
            // A LoginException from login is treated as the provider not being configured and
            // reported as an auth failure.
            LoginModules.login(SocialProvider.FACEBOOK)
        } catch (ex: LoginException) {
            Log.e("TortaFen.Auth", "Facebook auth is not configured!")
            TortaFen.getInstance()
                .onUserAuthFailure(PayError(null, "Facebook auth is not configured!"))
        }
    }

    /**
     * Like authFb, each remaining provider method turns a LoginException into a logged error and
     * an auth failure; any other exception reaches the caller.
     */
    fun authGoogle() {
        try {
            LoginModules.login(SocialProvider.GOOGLE)
        } catch (ex: LoginException) {
            Log.e("TortaFen.Auth", "Google auth is not configured!")
            TortaFen.getInstance()
                .onUserAuthFailure(PayError(null, "Google auth is not configured!"))
        }
    }

    fun authGooglePlay() {
        try {
            LoginModules.login(SocialProvider.GOOGLE_PLAY)
        } catch (ex: LoginException) {
            Log.e("TortaFen.Auth", "Google play auth is not configured!")
            TortaFen.getInstance()
                .onUserAuthFailure(PayError(null, "Google play auth is not configured!"))
        }
    }

    fun authVk() {
        try {
            LoginModules.login(SocialProvider.VK)
        } catch (ex: LoginException) {
            Log.e("TortaFen.Auth", "Vkontakte auth is not configured!")
            TortaFen.getInstance()
                .onUserAuthFailure(PayError(null, "Vkontakte auth is not configured!"))
        }
    }
}
