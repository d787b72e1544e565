/*
 * Drives ExampleGameActivity under Robolectric against a local Backend and prints, step by step,
 * what the SDK does. waitFor advances the paused main looper's clock in small steps and, after
 * each one, calls report. report prints only what is new: backend calls and SDK log lines past the
 * counts already shown, and preference values that differ from the last printed ones. The run goes
 * through these steps in order: start the game, wait for a session or the login dialog, let 65 s
 * of game time pass, open and close the actions menu, destroy the activity and count heartbeats
 * over 3 minutes, then start the game again and wait for a new auth success.
 */
package example

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import backend.Backend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import java.time.Duration

/**
 * Runs the example game under Robolectric against the backend stand-in on this machine and prints what
 * the SDK does: its start, the session, the dialogs it shows and the callbacks the game hears.
 *
 * Start it with `mvn -q test -Dtest=RunExample` (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {

    private val backend = Backend()
    /**
     * Last value printed per label, so show prints a label again only when its value changes.
     */
    private val shown = LinkedHashMap<String, String>()
    /**
     * Counts of log entries and backend calls already printed; report drops that many from the
     * front of each list.
     */
    private var logsShown = 0
    private var callsShown = 0

    /**
     * The assertion is made only at the end, so the full trace prints before a failure, and the
     * finally block shuts the backend down either way.
     */
    @Test
    fun run() {
        backend.start()
        // The backend starts first so its real baseUrl can go into the intent extra, which
        // onCreate prefers over BASE_URL.
        say("backend stand-in is up at ${backend.baseUrl}")
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity::class.java)
                .putExtra(ExampleGameActivity.EXTRA_BASE_URL, backend.baseUrl)
            // setup() runs create, start and resume, so onCreate has called init and register by
            // the time get() returns.
            val controller = Robolectric.buildActivity(ExampleGameActivity::class.java, intent).setup()
            val game = controller.get()
            say("game activity started: TortaFen.init and register done")

            // Waits for a game session, or for the login dialog when the game allows no guest.
            val started = waitFor(game, 30) {
                // The callbacks list lives in the companion object, so it also holds lines from
                // earlier activities; a login dialog tagged "Auth" counts as started too.
                ExampleGameActivity.callbacks.any { it.startsWith("onUserAuthSuccess") } ||
                    game.supportFragmentManager.findFragmentByTag("Auth") != null
            }
            // A minute of game time: heartbeat, key refresh and the delayed prompts run.
            waitFor(game, 5, Duration.ofSeconds(65)) { false }

            // The previous wait has done false, so it runs the full time: step = 65000 / (5 * 20)
            // = 650 ms, and 100 steps move the clock by 65 s in about 5 real seconds.
            say("the game opens the actions menu")
            TortaFen.getInstance().showActionsMenu()
            // The fragment is added through the looper, so the wait lasts until its view exists;
            // without it, findViewById below would have no view to search.
            waitFor(game, 5) { game.supportFragmentManager.findFragmentByTag("Actions")?.view != null }
            // If the menu never came up, let skips the button listing and the close.
            game.supportFragmentManager.findFragmentByTag("Actions")?.view?.let { menu ->
                listOf(R.id.btAuth, R.id.btBuy, R.id.btServer, R.id.btCommunity, R.id.btSupport, R.id.btExitGame)
                    .map { menu.findViewById<Button>(it) }
                    .filter { it.visibility == View.VISIBLE }
                    .forEach { say("  menu button: ${it.text}") }
                say("  ${menu.findViewById<TextView>(R.id.tvVersion).text}")
                // Closing through the dialog's own button, then waiting until the "Actions" tag is
                // gone from the fragment manager.
                menu.findViewById<Button>(R.id.btClose).performClick()
            }
            waitFor(game, 2) { game.supportFragmentManager.findFragmentByTag("Actions") == null }

            // destroy() reaches onDestroy, which calls unRegister on the SDK.
            controller.pause().stop().destroy()
            say("game activity closed (unRegister)")
            val beats = backend.heartbeats
            // 3 minutes of game time in 2 real seconds: step = 180000 / 40 = 4500 ms; the
            // heartbeat count is taken before and after this.
            waitFor(game, 2, Duration.ofMinutes(3)) { false }
            say("heartbeats in the 3 minutes after unRegister: ${backend.heartbeats - beats}")

            say("the game starts again: its stored session resumes")
            // Counts auth successes so far, so the wait below needs one more than this, not just
            // any.
            val sessions = ExampleGameActivity.callbacks.count { it.startsWith("onUserAuthSuccess") }
            // sdkStarted is still true in this process, so this activity only registers and does
            // not call init again.
            val again = Robolectric.buildActivity(ExampleGameActivity::class.java, intent).setup()
            waitFor(again.get(), 30) {
                ExampleGameActivity.callbacks.count { it.startsWith("onUserAuthSuccess") } > sessions
            }
            again.pause().stop().destroy()
            say("callbacks heard: ${ExampleGameActivity.callbacks.size}")
            ExampleGameActivity.callbacks.forEach { say("  $it") }
            assertTrue("neither a game session nor the login dialog came up", started)
        } finally {
            backend.shutdown()
        }
    }

    /**
     * Runs the main looper until done() holds, or until the seconds of real time have passed and the game's
     * clock has moved on by gameTime; prints every change it sees.
     */
    private fun waitFor(
        game: ExampleGameActivity,
        seconds: Long,
        gameTime: Duration = Duration.ofSeconds(seconds),
        done: () -> Boolean
    ): Boolean {
        // Real-time deadline in epoch milliseconds.
        val until = System.currentTimeMillis() + seconds * 1000
        // gameTime is split into seconds * 20 steps of at least 1 ms; with the default gameTime
        // equal to seconds, each step is 50 ms, matching the 50 ms sleep, so the game clock runs
        // at about real speed.
        val step = Duration.ofMillis(maxOf(gameTime.toMillis() / (seconds * 20), 1L))
        var moved = Duration.ZERO
        // The loop ends only when both the real time and the game time are used up, unless done()
        // returns true first.
        while (System.currentTimeMillis() < until || moved < gameTime) {
            if (moved < gameTime) {
                // idleFor moves the looper clock forward and runs the tasks that fall due, such as
                // delayed posts.
                shadowOf(Looper.getMainLooper()).idleFor(step)
                moved += step
            } else {
                // After gameTime is used up, idle() runs only the tasks already due, without
                // moving the clock.
                shadowOf(Looper.getMainLooper()).idle()
            }
            report(game)
            // done() is checked after report, so the change that ends the wait has already been
            // printed.
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun report(game: ExampleGameActivity) {
        // Only calls recorded since the last report are printed; callsShown grows by one for each.
        backend.calls.drop(callsShown).forEach { call ->
            callsShown++
            println("[backend] ${call.method} ${call.host} ${call.path}")
        }
        ShadowLog.getLogs().drop(logsShown).forEach { item ->
            logsShown++
            if (item.tag?.startsWith("TortaFen") == true || item.tag == "Inbox") {
                println("[sdk] ${item.tag}: ${item.msg}" + (item.throwable?.let { " ($it)" } ?: ""))
            }
        }
        show("client ids", "${PrefUser.internalClientId} / advertising ${PrefUser.adverstingClientId}")
        show("translations", if (PrefLocales.translations == null) "not loaded" else "loaded")
        show("languages", "${PrefGame.languages.sorted()}, chosen '${PrefGame.lang}', detected '${PrefGame.detectedLang}'")
        show("account", "${PrefSession.loginState}, token ${if (PrefSession.token.isNullOrBlank()) "none" else "stored"}")
        show("game session", "user ${PrefSession.gameUserId}, server ${PrefSession.serverId} (${PrefSession.gameServerExternalId})")
        show("heartbeats received", "${backend.heartbeats}")
        // Lists every fragment currently held by the game's fragment manager, so dialogs coming
        // and going show up as changes.
        show("dialogs", game.supportFragmentManager.fragments.joinToString { "${it.tag}: ${it.javaClass.simpleName}" })
    }

    private fun show(what: String, value: String) {
        if (shown[what] != value) {
            shown[what] = value
            say("$what: $value")
        }
    }

    private fun say(line: String) = println("[example] $line")
}
