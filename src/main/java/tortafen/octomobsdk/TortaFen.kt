/*
 * Holds one SDK instance, reached through the companion SingletonHolder, that connects the
 * analytics, billing, auth, server and inbox modules to a host FragmentActivity. Construction sets
 * up Kotpref preferences, Firebase and the activity lifecycle callbacks. register then builds
 * every module, starts them at once or after an advertising id is fetched, and starts two
 * repeating main-thread tasks. Modules report problems through the internal error methods and the
 * host's TortaFenCallBack. Most public accessors go through isReadyForUse, which is true only once
 * analytic, pay, auth, server and inbox have all been assigned.
 */
package tortafen.octomobsdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.promo.SupportLauncher
import app.session.DialogUtils
import app.session.Strings
import app.session.PayDialogClickListener
import app.ui.AsyncBridge
import app.ui.getRootView
import app.webcallback.HtmlGameDialog
import callbacks.HeartbeatCallback
import callbacks.InitCallback
import com.chibatching.kotpref.Kotpref
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import dialog.ConfirmDialog
import dialog.DialogButtons
import inbox.InboxManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import api.OctoMobApi
import tortafen.lifecycle.LifecycleCallbacks
import tortafen.octomobsdk.features.ads.ADs
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import java.util.UUID

/**
 * secretKey and baseUrl are stored as given and are not read anywhere in this class.
 */
class TortaFen(
    val application: Application,
    val secretKey: String,
    val baseUrl: String
) {

    /**
     * The companion itself is the holder, and its type arguments after TortaFen match the
     * constructor's Application, String, String.
     */
    companion object : SingletonHolder<TortaFen, Application, String, String>(::TortaFen) {

        const val TAG = "TortaFen"
    }

    /**
     * register passes the current value to Pay, Auth and Server when it builds them, so a later
     * reassignment does not reach those modules; the internal error methods read it at call time.
     */
    var tortaFenCallBack: TortaFenCallBack? = null

    interface TortaFenCallBack {
        fun onServerChanged(server: String)
        fun onServerChangeError(error: Throwable?)
        fun onUserAuthSuccess(gameUserId: Long, signature: String)
        fun onUserAuthFailure(error: Throwable)
        fun onUserLogOut()
        fun onPurchased(sku: String, transaction: Transaction)
        fun onPayError(errorCode: Int, error: Throwable?)
        fun onLanguageChanged(language: String)
    }

    /**
     * Sets the callback first so that the overload below builds the modules with it.
     */
    fun register(activity: FragmentActivity, tortaFenCallBack: TortaFenCallBack) {
        this.tortaFenCallBack = tortaFenCallBack
        register(activity)
    }

    @Deprecated("Use FragmentActivity instead of Activity")
    fun registerDeprecated(activity: Activity, tortaFenCallBack: TortaFenCallBack) {
        deprecatedActivity = activity
        this.tortaFenCallBack = tortaFenCallBack
        startKludgeActivity()
    }

    /**
     * Does nothing unless register has run. The modules stay assigned, so isReadyForUse still
     * returns true afterwards.
     */
    fun unRegister() {
        if (!isReadyForUse()) return
        if (::auth.isInitialized) {
            auth.disposables?.clear()
            auth.configured = false
        }
        if (::pay.isInitialized) {
            pay.unRegister()
        }
        mainHandler.removeCallbacks(heartBeatTask)
        mainHandler.removeCallbacks(keysUpdateTask)
    }

    fun setPublishType(type: PublishType) {
        PrefGame.publishType = type
    }


    /**
     * The intent reaches the RuStore billing client after a one second delay on the main looper;
     * if that client is null the call has no effect.
     */
    fun onNewIntent(intent: Intent?) {
        if (!isReadyForUse()) {
            Log.e(TAG, "Pay is not ready to use.")
            return
        }
        Handler(Looper.getMainLooper()).postDelayed({
            pay.ruStoreBillingClient?.onNewIntent(intent)
        }, 1000)
    }

    /**
     * Shared by both repeating tasks and cleared by unRegister; Handler() binds to the looper of
     * the thread that constructs the instance.
     */
    internal var mainHandler: Handler = Handler()
    /**
     * Posted once by register and then re-posted every 60 seconds. Each pass retries every stored
     * pending purchase, then sends a heartbeat only while heartbeatCount is positive.
     */
    private val heartBeatTask = object : Runnable {
        override fun run() {
            if (isReadyForUse()) {
                pay.run {
                    PrefAnalytics.pendingPurchases.forEach {
                        // Each pending purchase entry holds a purchase token and a transaction id
                        // joined by TRANS_DELIMITER; entries with a blank token or an id that does
                        // not parse as a Long are skipped on this pass.
                        val purchaseToken = it.split(TRANS_DELIMITER).firstOrNull()
                        // An entry with no delimiter gives the whole string as both parts, so
                        // "12345" is pinged with token "12345" and id 12345, while "abc" is
                        // skipped.
                        val transactionId = it.split(TRANS_DELIMITER).lastOrNull()?.toLongOrNull()
                        if (!purchaseToken.isNullOrBlank() && transactionId!=null) {
                            pingPurchase(purchaseToken, transactionId)
                        }
                    }
                }
            }
            if (PrefSession.heartbeatCount > 0)
                OctoMobApi.withApi("https://core.", HeartbeatCallback)
            // Re-posted even when the SDK is not ready, so the loop keeps running until unRegister
            // removes it.
            mainHandler.postDelayed(this, 60_000)
        }
    }
    /**
     * First runs 5 seconds after register, then every 15 minutes (900,000 ms), asking Auth to
     * refresh the session with false.
     */
    private val keysUpdateTask = object : Runnable {
        override fun run() {
            auth.refreshSession(false)
            mainHandler.postDelayed(this, 900_000)
        }
    }


    /**
     * Logs an error each time it returns false, so the getters below also log when they are called
     * too early. ads is not part of the check.
     */
    fun isReadyForUse(): Boolean {
        val isReady =
            ::analytic.isInitialized
                    && ::pay.isInitialized
                    && ::auth.isInitialized
                    && ::server.isInitialized
                    && ::inbox.isInitialized

        if (!isReady) {
            Log.e(TAG, "Call register() first.")
        }

        return isReady
    }

    //Accessible from modules
    internal lateinit var analytic: Analytic
    internal lateinit var pay: Pay
    internal lateinit var auth: Auth
    internal lateinit var ads: ADs
    internal lateinit var server: Server
    internal lateinit var inbox: InboxManager


    /**
     * These read straight from preferences, so they return stored values even before register.
     */
    val payablePacks get() = PrefGame.payablePacks
    val userLanguage get() = PrefGame.getLanguage()
    val userID get() = PrefSession.gameUserId
    val loginState get() = PrefSession.loginState
    val serverID get() = PrefSession.serverId


    internal var firebaseApp: FirebaseApp? = null

    /**
     * Kotpref must be initialized before any Pref object is read, including the packageName check
     * below, which only fills packageName when it is blank so a stored value is kept.
     */
    init {
        Kotpref.init(application)
        initFirebase()
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks)
        if (PrefGame.packageName.isBlank()) PrefGame.packageName = application.packageName
    }

    internal fun onPayError(errorCode: Int, throwable: Throwable?) {
        Log.wtf("TortaFen", "onPayError")
        // The dialog appears only when a throwable is present, but the host is notified even when
        // it is null.
        throwable?.let { DialogUtils.showError(activity, it, errorCode) }
        tortaFenCallBack?.onPayError(errorCode, throwable)
    }

    internal fun onServerChangeError(throwable: Throwable?) {
        Log.wtf("TortaFen", "onServerChangeError")
        // Server change errors show their dialog with error code -2, the same code used for auth
        // failures.
        throwable?.let { DialogUtils.showError(activity, it, errorCode = -2) }
        tortaFenCallBack?.onServerChangeError(throwable)
    }

    internal fun onUserAuthFailure(throwable: Throwable) {
        Log.wtf("TortaFen", "onUserAuthFailure")
        DialogUtils.showError(activity, throwable, errorCode = -2)
        tortaFenCallBack?.onUserAuthFailure(throwable)
    }

    /**
     * Set only by registerDeprecated. The lateinit activity below is set by register, and every UI
     * method here reads it, so they throw if register has not run.
     */
    var deprecatedActivity: Activity? = null
    internal lateinit var activity: FragmentActivity

    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every auth sub-module sees the result before billing does; null entries in moduleMap are
        // skipped.
        auth.moduleMap.values.forEach { it?.onActivityResult(requestCode, resultCode, data) }
        pay.activityResult(requestCode, resultCode, data)
    }

    var tortaFenHTMLCallBack: TortaFenHTMLCallBack? = null

    interface TortaFenHTMLCallBack {
        fun onProgressChanged(newProgress: Int)
        fun onPageFinished(url: String?)
    }

    private var htmlDialog: HtmlGameDialog? = null
    /**
     * Does nothing without a stored htmlUrl. The first call attaches a dialog tagged "HTML"; later
     * calls, while htmlDialog is kept, reload the stored URL in that dialog.
     */
    internal fun checkIfHTMLGame() {
        if (PrefGame.htmlUrl.isNullOrBlank()) return
        if (htmlDialog == null) {
            // Removes any fragment already tagged "HTML" so that two are never attached at once.
            finishHTMLDialog()
            // An IllegalStateException from the fragment transaction is swallowed; htmlDialog is
            // cleared so that the next call attaches a new dialog.
            try {
                HtmlGameDialog().let { dialog ->
                    htmlDialog = dialog
                    dialog.callback = tortaFenHTMLCallBack
                    activity.supportFragmentManager.beginTransaction().run {
                        add(dialog, "HTML")
                        commitAllowingStateLoss()
                        // Running pending transactions now attaches the dialog before the method
                        // returns and makes state errors surface inside the try.
                        activity.supportFragmentManager.executePendingTransactions()
                    }
                }
            } catch (ex: IllegalStateException) {
                htmlDialog = null
            }
        } else {
            htmlDialog?.loadUrl(PrefGame.htmlUrl!!)
        }
    }


    /**
     * The callback must be set before this call, because Pay, Auth and Server take the current
     * tortaFenCallBack when they are built here. Calling it again replaces every module.
     */
    fun register(activity: FragmentActivity) {
        this.activity = activity
        analytic = Analytic(application)
        pay = Pay(tortaFenCallBack)
        auth = Auth(application, analytic, tortaFenCallBack)
        server = Server(tortaFenCallBack)
        inbox = InboxManager()
        // A stored internalClientId means the modules can start at once. Otherwise a random id is
        // stored, the advertising id is fetched off the main thread with a random UUID used on any
        // exception, and InitCallback receives the result.
        val clientGotten = !PrefUser.internalClientId.isNullOrBlank()
        if (clientGotten) {
            initModules()
        } else {
            PrefUser.internalClientId = UUID.randomUUID().toString()
            AsyncBridge.handle(GlobalScope.async {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                    PrefUser.adverstingClientId = adInfo.id
                } catch (e: Exception) {
                    PrefUser.adverstingClientId = UUID.randomUUID().toString()
                }

            }, InitCallback(this))
        }
        // The heartbeat runs on the next loop pass, while the key refresh waits 5 seconds.
        mainHandler.post(heartBeatTask)
        mainHandler.postDelayed(keysUpdateTask, 5_000)
        // Locales are fetched here only when no earlier load has been recorded.
        if (!PrefAnalytics.localesLoaded) updateLocales()
        // With a stored auth session the callback is passed to startSession; otherwise
        // startSession is called without it.
        if (PrefSession.hasAuthSession) {
            Auth.AuthLauncher.startSession(tortaFenCallBack, {})
        } else {
            Auth.AuthLauncher.startSession {}
        }

        scheduleGuestPrompt()
        scheduleViewRefresh()
    }

    /**
     * Needs register to have assigned every module and the activity; each module is attached to
     * that same activity.
     */
    internal fun initModules() {
        analytic.initAnalytics()
        auth.apply {
            initialize()
            attachActivity(activity)
        }
        pay.registerBilling(activity)
        server.registerServerModule(activity)
        inbox.attach(activity)
    }

    /**
     * Creates a new Handler on the calling thread's looper. After 5 seconds the activity's root
     * view, if it is a ViewGroup, gets the pay dialog click listener attached.
     */
    fun scheduleViewRefresh() {
        val handler = Handler()
        handler.postDelayed({
            (activity.getRootView() as? ViewGroup)?.let { PayDialogClickListener.attach(it) }
        }, 5000)
    }

    /**
     * Only guests get the prompt. Five seconds later a yes/no dialog asks them to log in, and
     * accepting calls auth.auth(); an IllegalStateException while showing it is ignored, so the
     * prompt is skipped.
     */
    fun scheduleGuestPrompt() {
        if (loginState != LoginState.GUEST) return
        // Schedule UI interaction on the main looper
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                ConfirmDialog.newInstance(
                    Strings.translate("Hey Guest!"),
                    Strings.translate("Looks like you are using a guest account. If you want to save your progress, you need to log in properly, by using one of the methods available.\nLog in now?"),
                    DialogButtons.YES_NO
                ).apply {
                    onDecline = { }
                    onAccept = {
                        auth.auth()
                    }
                    this@TortaFen.activity.supportFragmentManager?.beginTransaction()?.run {
                        add(
                            this@apply,
                            "Inform"
                        )
                        commitAllowingStateLoss()
                    }
                }
            } catch (ex: IllegalStateException) {
            }
        }, 5000) // 5000 milliseconds = 5 seconds
    }

    internal fun restartActivity() {
        // recreate runs through runOnUiThread, so this method may be called from background
        // callbacks.
        activity.runOnUiThread {
            activity.recreate()
        }
    }


    /**
     * Set when a locale fetch starts and cleared in AsyncBridge's final handler. Callbacks that
     * arrive in the meantime wait in localesOnDones.
     */
    internal var localesUpdating = false
    internal val localesOnDones = arrayListOf<(() -> Unit)?>()


    /**
     * During a fetch, onDone is queued, and null is allowed. If locales were loaded before, the
     * language is requested with a lambda that calls this method again. Otherwise locales are
     * fetched for PrefLocales.locale and LocalesCallback receives onDone.
     */
    internal fun updateLocales(onDone: (() -> Unit)? = null) {
        if (localesUpdating) {
            localesOnDones.add(onDone)
            return
        }
        if (PrefAnalytics.localesLoaded) {
            getLanguage {
                this.updateLocales(onDone)
            }
            return
        }
        OctoMobApi.withApi("https://misc.") { api ->
            localesUpdating = true
            AsyncBridge.handle(
                api.fetchLocales(PrefLocales.locale),
                LocalesCallback(onDone, this@TortaFen)
            ) { localesUpdating = false }
        }
    }

    internal fun getLanguage(onDone: (() -> Unit)? = null) {
        OctoMobApi.withApi("https://core.", LanguageCallback(onDone))
    }

    /**
     * Blanks and dismisses the dialog, removes any fragment tagged "HTML" and clears htmlDialog,
     * so the next checkIfHTMLGame attaches a fresh one.
     */
    internal fun finishHTMLDialog() {
        htmlDialog?.loadUrl("about:blank")
        htmlDialog?.dismissDialog()
        val fragment: Fragment? = activity.supportFragmentManager.findFragmentByTag("HTML")
        if (fragment != null) {
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        htmlDialog = null
    }

    /**
     * Like the three getters below, returns null, with the register error logged, until all
     * checked modules exist.
     */
    fun getAnalytic(): Analytic? {
        return if (isReadyForUse()) analytic else null
    }

    fun getAuth(): Auth? {
        return if (isReadyForUse()) auth else null
    }

    fun getPay(): Pay? {
        return if (isReadyForUse()) pay else null
    }

    fun getServer(): Server? {
        return if (isReadyForUse()) server else null
    }

    /**
     * Both menus use the activity set by register.
     */
    fun showActionsMenu() {
        DialogUtils.showActions(activity)
    }

    fun showSupportMenu() {
        SupportLauncher.instance.openSupport(activity)
    }

    /**
     * Only 42 turns debugMode on. Any other value leaves it unchanged, and nothing in this class
     * turns it off.
     */
    fun setM(m: Int) {
        if (m == 42) {
            PrefAnalytics.debugMode = true
        }
    }
}
