package app.auth.redirect

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.login.model.SocialProvider
import auth.rx.toStringSingle
import com.github.kittinunf.fuel.httpPost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * OAuth web log in (authorization code flow).
 */
object SocialAuth {

    /**
     * Shows the provider's authorize page. When the page redirects to the form's redirect_uri, the code it
     * carries is posted with the form to the token url, and the token endpoint's reply (JSON text) comes back
     * as [EXTRA_RESULT] with RESULT_OK. Leaving the page, or a redirect without a code, gives RESULT_CANCELED.
     */
    class AuthRequest : Activity() {

        /**
         * Cleared in onDestroy, so an exchange still running when the page closes no longer sets a
         * result.
         */
        private val disposables = CompositeDisposable()

        /**
         * Read from the intent on each use; a missing or mistyped extra gives an empty form, so no
         * redirect is ever matched.
         */
        private val form: HashMap<String, String>
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            get() = intent.getSerializableExtra(EXTRA_FORM) as? HashMap<String, String> ?: HashMap()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            title = intent.getStringExtra(EXTRA_PROVIDER)
            val webView = WebView(this)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = object : WebViewClient() {
                @Suppress("OVERRIDE_DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onRedirect(Uri.parse(url))
            }
            setContentView(webView)
            // A missing url shows a blank page that the user can only leave.
            webView.loadUrl(intent.getStringExtra(EXTRA_AUTH_URL) ?: "about:blank")
        }

        /**
         * Takes a page the authorize flow opens; true when it is the redirect, which is then handled here.
         */
        fun onRedirect(uri: Uri): Boolean {
            val redirectUri = form["redirect_uri"]
            // A prefix match, so the redirect still matches with its query string attached.
            if (redirectUri.isNullOrEmpty() || !uri.toString().startsWith(redirectUri)) return false
            val code = uri.getQueryParameter("code")
            // No code, for example a denied consent: it finishes without setResult, so the caller
            // gets RESULT_CANCELED.
            if (code == null) {
                finish()
                return true
            }
            val tokenUrl = intent.getStringExtra(EXTRA_TOKEN_URL) ?: ""
            // Posts the form fields plus the code as form parameters, on the io scheduler; the
            // reply is handled on the main thread.
            disposables.add(tokenUrl.httpPost(form.toList() + ("code" to code)).toStringSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result, _ ->
                    // A failed exchange returns no JSON, which the module reports as a failure.
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result?.component1() ?: ""))
                    finish()
                })
            // True while the exchange is still running, so the page does not follow the redirect
            // meanwhile.
            return true
        }

        override fun onDestroy() {
            disposables.clear()
            super.onDestroy()
        }

        companion object {
            /**
             * Callers read the result under this key; it must match on both sides.
             */
            const val EXTRA_RESULT = "5007b400-fe6c-4e65-834b-42ec5b91cd6e"
            private const val EXTRA_PROVIDER = "provider"
            private const val EXTRA_AUTH_URL = "authUrl"
            private const val EXTRA_TOKEN_URL = "tokenUrl"
            private const val EXTRA_FORM = "form"

            /**
             * Opens the log in for requestCode; the result arrives in the activity's onActivityResult.
             */
            fun start(
                activity: Activity?, requestCode: Int, provider: SocialProvider,
                authUrl: String, tokenUrl: String, form: HashMap<String, String>
            ) {
                // With a null activity nothing starts and no result ever arrives.
                activity?.startActivityForResult(
                    Intent(activity, AuthRequest::class.java)
                        .putExtra(EXTRA_PROVIDER, provider.name)
                        .putExtra(EXTRA_AUTH_URL, authUrl)
                        .putExtra(EXTRA_TOKEN_URL, tokenUrl)
                        .putExtra(EXTRA_FORM, form),
                    requestCode
                )
            }
        }
    }
}
