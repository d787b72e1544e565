package example

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.billing.Transaction

/**
 * The smallest game that embeds the SDK: it starts the SDK against the backend at the base url it is
 * given, registers itself, forwards activity results and new intents, and prints every callback.
 */
class ExampleGameActivity : FragmentActivity() {

    /**
     * Each callback only records and prints what it heard, so the whole flow can be followed from
     * the printed log.
     */
    private val callback = object : TortaFen.TortaFenCallBack {
        override fun onServerChanged(server: String) = heard("onServerChanged server=$server")
        override fun onServerChangeError(error: Throwable?) = heard("onServerChangeError $error")
        override fun onUserAuthSuccess(gameUserId: Long, signature: String) =
            heard("onUserAuthSuccess gameUserId=$gameUserId signature=$signature")
        override fun onUserAuthFailure(error: Throwable) = heard("onUserAuthFailure $error")
        override fun onUserLogOut() = heard("onUserLogOut")
        override fun onPurchased(sku: String, transaction: Transaction) = heard("onPurchased sku=$sku $transaction")
        override fun onPayError(errorCode: Int, error: Throwable?) = heard("onPayError code=$errorCode $error")
        override fun onLanguageChanged(language: String) = heard("onLanguageChanged language=$language")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Example game" })
            addView(Button(context).apply {
                text = "Menu"
                setOnClickListener { TortaFen.getInstance().showActionsMenu() }
            })
        })

        // init() is allowed once per process; a recreated activity only registers again.
        if (!sdkStarted) {
            // The extra overrides the built-in base url, so a runner can point the SDK at a
            // backend on any port.
            TortaFen.init(application, SECRET_KEY, intent.getStringExtra(EXTRA_BASE_URL) ?: BASE_URL)
            sdkStarted = true
        }
        // Runs on every create, including a recreated activity, after init has run once.
        TortaFen.getInstance().register(this, callback)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the results of activities the SDK starts, such as a social log in, reach
        // its sign-in modules.
        TortaFen.getInstance().activityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        TortaFen.getInstance().onNewIntent(intent)
    }

    override fun onDestroy() {
        // Paired with register in onCreate and called before super.onDestroy.
        TortaFen.getInstance().unRegister()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BASE_URL = "baseUrl"

        /** The backend on this machine; RunExample passes the stand-in's real port in EXTRA_BASE_URL. */
        const val BASE_URL = "octomob.test:8443"
        const val SECRET_KEY = "example-game-key"

        /**
         * Kept in the companion, so it outlives recreated activities; that makes the init guard
         * hold for the whole process.
         */
        private var sdkStarted = false

        /** Every callback the game heard, in order. */
        val callbacks = mutableListOf<String>()

        /**
         * The list is shared by every activity instance, so RunExample can count onUserAuthSuccess
         * across two launches.
         */
        private fun heard(line: String) {
            callbacks.add(line)
            println("[game] $line")
        }
    }
}
