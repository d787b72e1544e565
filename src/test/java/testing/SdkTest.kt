package testing

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.Backend
import com.chibatching.kotpref.Kotpref
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.SingletonHolder
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import java.time.Duration

/**
 * A game that embeds the SDK, against the backend stand-in: each test gets a fresh backend, fresh stored
 * settings and a fresh SDK, and reads back what the game heard in [heard].
 */
abstract class SdkTest {

    /**
     * JUnit builds a new object for each test, so each test gets its own backend, heard and
     * purchases.
     */
    val backend = Backend()
    val heard = mutableListOf<String>()
    lateinit var activity: FragmentActivity

    val callback = object : TortaFen.TortaFenCallBack {
        override fun onServerChanged(server: String) { heard += "serverChanged $server" }
        override fun onServerChangeError(error: Throwable?) { heard += "serverChangeError ${error?.message}" }
        override fun onUserAuthSuccess(gameUserId: Long, signature: String) { heard += "authSuccess $gameUserId" }
        override fun onUserAuthFailure(error: Throwable) { heard += "authFailure ${error.message}" }
        override fun onUserLogOut() { heard += "logOut" }
        override fun onPurchased(sku: String, transaction: Transaction) { heard += "purchased $sku"; purchases += transaction }
        override fun onPayError(errorCode: Int, error: Throwable?) { heard += "payError $errorCode" }
        override fun onLanguageChanged(language: String) { heard += "languageChanged $language" }
    }
    val purchases = mutableListOf<Transaction>()

    @Before
    fun startBackend() {
        backend.start()
    }

    @After
    fun stopBackend() {
        // A request still in flight when the test ends can keep MockWebServer from shutting down in time.
        runCatching { backend.shutdown() }
    }

    /**
     * TortaFen.init is allowed once per process, so each test starts from an SDK that was never initialised,
     * with nothing stored unless [keepStored] (a relaunch of the game).
     */
    fun initSdk(key: String = GAME_KEY, keepStored: Boolean = false): TortaFen {
        val app = RuntimeEnvironment.getApplication()
        val holder = SingletonHolder::class.java
        // Both holder fields are reset, so the next init builds a new TortaFen with the same
        // constructor.
        holder.getDeclaredField("created").apply { isAccessible = true }.set(TortaFen, null)
        holder.getDeclaredField("creator").apply { isAccessible = true }.set(TortaFen, ::TortaFen)
        // The stored settings need a context before they can be cleared or read.
        Kotpref.init(app)
        // A relaunch keeps what an earlier start stored.
        if (!keepStored) clearStored()
        // This flag lives outside the SDK instance, so it is reset by hand.
        Auth.launchStarted = false
        TortaFen.init(app, key, backend.baseUrl)
        return TortaFen.getInstance()
    }

    private fun clearStored() {
        // Each stored group is cleared, and each stored list as well, so no entry is left from an
        // earlier test.
        listOf(PrefGame, PrefSession, PrefAnalytics, PrefLocales, PrefSupport, PrefInbox, PrefUser, PrefUI).forEach { it.clear() }
        listOf(PrefGame.languages, PrefAnalytics.pendingPurchases, PrefAnalytics.consumedTokens,
            PrefSupport.updatedRequestIds, PrefSupport.preOrderPopupUrls).forEach { it.clear() }
    }

    /** The game's start: init and register with a game activity. */
    fun register(keepStored: Boolean = false): TortaFen {
        val sdk = initSdk(keepStored = keepStored)
        // A new game activity for each register.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        sdk.register(activity, callback)
        return sdk
    }

    /** Register and wait until the automatic guest account has its game session. */
    fun registerAsGuest(): TortaFen {
        val sdk = register()
        waitUntil("guest session") { heard.any { it.startsWith("authSuccess") } }
        return sdk
    }

    /** Runs the main looper (and lets the backend answer) until [done] holds. */
    fun waitUntil(what: String, seconds: Long = 15, done: () -> Boolean) {
        // The deadline is wall time, because the backend answers on its own threads in real time.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; heard $heard")
            // Main-thread work runs only when the looper is idled, so it is idled between checks.
            shadowOf(Looper.getMainLooper()).idle()
            // Gives the backend and the network threads time to progress.
            Thread.sleep(10)
        }
    }

    /** Moves the game's clock on, running what falls due. */
    fun advance(time: Duration) {
        // Moves only the main looper's clock; delayed work that falls due runs, and wall time is
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> shown(tag: String): T? =
        activity.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isAdded } as T?

    companion object {
        const val GAME_KEY = "test-game-key"
    }
}
