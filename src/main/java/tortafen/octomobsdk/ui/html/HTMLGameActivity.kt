/*
 * Hosts an HTML game in a full-screen activity: onCreate wires the web view to the game clients
 * and loads the saved game URL, then Handler-posted runnables hide the action bar and system bars.
 * Each call to scheduleHideActionBar replaces any pending hide. A hide cancels a pending show and,
 * 300 ms later, applies the immersive flags. Back press asks for confirmation before finishing.
 */
package tortafen.octomobsdk.ui.html

import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.session.Strings
import dialog.ConfirmDialog
import dialog.DialogButtons
import webcallback.GameChromeClient
import webcallback.GameWebViewClient
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame

class HTMLGameActivity : AppCompatActivity() {

    private val handler = Handler()
    /**
     * Looks the view up on every access, so it only resolves after setContentView has run.
     */
    private val omwv: TortaFenWebView get() = findViewById(R.id.omwv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // set up the game web view
        omwv.apply {
            // The clients and parent are assigned before reInit is called.
            webViewClient = GameWebViewClient(this@HTMLGameActivity)
            webChromeClient = GameChromeClient(this@HTMLGameActivity)
            parent = this@HTMLGameActivity
            reInit()
        }
        // find saved game url and load it
        PrefGame.htmlUrl?.let {
            omwv.loadUrl(it)
        }
    }

    private val showActionBarRunnable = Runnable {
        this.supportActionBar?.show()
    }

    private val hideActionBarRunnable = Runnable {
        supportActionBar?.hide()
        handler.removeCallbacks(showActionBarRunnable)
        // Waits 300 ms after hiding the action bar before the system bars are hidden.
        handler.postDelayed(hideImmersiveRunnable,300)
    }

    private val hideImmersiveRunnable = Runnable {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * Removing before posting keeps at most one hide pending: a touch-down at 0 ms (1000 ms delay)
     * and another at 500 ms hide only at 1500 ms.
     */
    private fun scheduleHideActionBar(delay: Int) {
        handler.removeCallbacks(hideActionBarRunnable)
        handler.postDelayed(hideActionBarRunnable, delay.toLong())
    }

    override fun onResume() {
        super.onResume()
        scheduleHideActionBar(100)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        scheduleHideActionBar(100)
    }

    private val onTouchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                view.performClick()
            }
            MotionEvent.ACTION_DOWN -> {
                scheduleHideActionBar(1000)
            }
        }
        // Returning false leaves the event unconsumed.
        return@OnTouchListener false
    }

    /**
     * super is not called, so back only closes the game when the dialog is accepted.
     */
    override fun onBackPressed() {
        try {
            ConfirmDialog.newInstance(Strings.translate("Quit game"), Strings.translate("Are you sure you want to quit the game?"), DialogButtons.YES_NO).apply {
                onAccept = { finish() }
                onDecline = {}
            }.also { dialog -> supportFragmentManager.beginTransaction().apply { add(dialog, "Inform"); commitAllowingStateLoss() } }
        }
        catch (e: IllegalStateException) {}
    }
}
