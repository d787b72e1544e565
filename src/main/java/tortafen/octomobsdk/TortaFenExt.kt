/*
 * Extension functions on TortaFen that build a named Firebase app from stored preferences,
 * register the push token with the server, and move the main, KludgeActivity and deprecated
 * activities to the front. initFirebase builds the app only while firebaseApp is null, then calls
 * updatePushToken, which needs that app. updatePushToken compares the fetched token and login time
 * with the stored ones and skips the request when both match. The three public activity helpers
 * return early when deprecatedActivity is null.
 */
package tortafen.octomobsdk

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import api.OctoMobApi
import dialog.BaseDialogFragment
import app.ui.AsyncBridge
import app.error.PayError
import strings.transform
import tortafen.octomobsdk.network.request.pushes.PushTokenUpdateRequest
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser

fun TortaFen.isDebugMode(): Boolean = PrefAnalytics.debugMode

fun TortaFen.initFirebase() {
    val firebaseApplicationId = PrefUser.FirebaseApplicationId
    // If the application id, API key or project id is missing, Firebase stays uninitialised, and a
    // later call can try again.
    if (firebaseApplicationId.isNullOrBlank()) {
        return
    }

    val firebaseApiKey = PrefUser.FirebaseApiKey
    if (firebaseApiKey.isNullOrBlank()) {
        return
    }

    val firebaseProjectID = PrefUser.firebaseProjectID
    if (firebaseProjectID.isNullOrBlank()) {
        return
    }

    // Only the first call that gets this far builds the app. Later calls do nothing, including no
    // token refresh.
    if (this.firebaseApp == null) {
        // Each stored value passes through transform() before use. The id and key were checked
        // above, so the empty-string fallbacks are not reached for them.
        val options = FirebaseOptions.Builder()
            .setApplicationId(PrefUser.FirebaseApplicationId?.transform() ?: "")
            .setApiKey(PrefUser.FirebaseApiKey?.transform() ?: "")
            .setDatabaseUrl(PrefUser.FirebaseDatabaseUrl?.transform())
            .setStorageBucket(PrefUser.FirebaseStorageBucket?.transform())

        if (!PrefUser.firebaseProjectID.isNullOrBlank()) {
            options.setProjectId(PrefUser.firebaseProjectID?.transform())
        }

        // Registering under its own name keeps this app beside any default FirebaseApp rather than
        // replacing it.
        firebaseApp = FirebaseApp.initializeApp(application, options.build(), "OctoFirebase")
        firebaseApp!!.get(FirebaseMessaging::class.java).isAutoInitEnabled = true

        val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        // The instance id arrives asynchronously and is saved by storeAppInstanceId.
        firebaseAnalytics.appInstanceId.addOnCompleteListener(::storeAppInstanceId)

        // This must run after firebaseApp is assigned, because updatePushToken does nothing without it.
        this.updatePushToken()
    }
}

/**
 * The move is posted to the main looper and runs on the UI thread after waitForIt milliseconds
 * (2000 by default), not at once.
 */
fun TortaFen.bringDeprecatedActivityToFront(waitForIt: Long = 2_000L) {
    if (this.deprecatedActivity == null) {
        return
    }

    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed({
        this.bringDeprecatedActivityToFrontNow()
    }, waitForIt)
}

private fun TortaFen.bringDeprecatedActivityToFrontNow() {
    val fragments = activity.supportFragmentManager.fragments
    val currentFragment = fragments.firstOrNull()

    // If the first fragment is a BaseDialogFragment, the move is skipped so the open dialog is not
    // covered.
    if (currentFragment != null && currentFragment is BaseDialogFragment) {
        Log.e("TortaFen", "Can not to bring deprecated activity to front because of dialog is running. ${currentFragment.message}")
        return
    }

    val intent = Intent(this.application, this.deprecatedActivity!!::class.java)
    // REORDER_TO_FRONT brings an existing instance of that class forward if the task has one,
    // instead of stacking a new one.
    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
    this.activity.startActivity(intent)

    Log.i("TortaFen", "bringDeprecatedActivityToFront")
}

fun TortaFen.bringMainActivityToFront() {
    if (this.deprecatedActivity == null) {
        return
    }

    val intent = Intent(this.application, this.activity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

    // A destroyed KludgeActivity cannot start activities. A fresh one is started without bringing
    // the deprecated activity forward, and the intent is sent from its creation callback after
    // register() has received it.
    if (this.activity is KludgeActivity && this.activity.isDestroyed) {
        this.startKludgeActivity(false) {
            this.activity.startActivity(intent)
            Log.i("TortaFen", "bringMainActivityToFront like a phoenix")
        }
    } else {
        this.activity.startActivity(intent)
        Log.i("TortaFen", "bringMainActivityToFront")
    }
}

fun TortaFen.startKludgeActivity(bringToFront: Boolean = true, onCreated: (() -> Unit)? = null) {
    if (this.deprecatedActivity == null) {
        return
    }

    // Set before the activity is started so it is in place on creation. Each call overwrites the
    // previous callback.
    KludgeActivity.onCreate = {
        Log.i("TortaFen", "KludgeActivity created")
        this.register(it)
        if (bringToFront) {
            this.bringDeprecatedActivityToFront()
        }
        onCreated?.invoke()
    }

    val intent = Intent(this.application, KludgeActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

    this.deprecatedActivity!!.startActivity(intent)

    Log.i("TortaFen", "startKludgeActivity")
}

private fun storeAppInstanceId(task: Task<String>) {
    // A failed lookup keeps the stored id; a null result is stored as an empty string.
    if (!task.isSuccessful) return
    PrefAnalytics.appInstanceId = task.result ?: ""
}

fun TortaFen.updatePushToken() {
    // The flag is local to this call, so it only guards sends made from this call's listener.
    // Separate calls each have their own flag.
    var inUpdate = false

    // Does nothing while firebaseApp is null.
    this.firebaseApp?.get(FirebaseMessaging::class.java)?.apply {
        this.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TortaFen", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result

            // Example: the stored token is "abc" and pushTokenTime equals loginTime, so "abc" is
            // not sent again. After a new login, loginTime differs and the same token is sent.
            if (PrefSupport.pushToken == token && PrefSession.loginTime == PrefSupport.pushTokenTime) {
                // already have this token and update time
                return@addOnCompleteListener
            }

            if (!inUpdate) {
                inUpdate = true

                OctoMobApi.withApi("https://misc.") {
                    val request = PushTokenUpdateRequest(
                        token = token,
                    )
                    AsyncBridge.handle(
                        it.pushTokenAsync(PrefGame.gameId, secretKey, request),
                        { response ->
                            inUpdate = false
                            // Only result 0 stores the token and login time, which makes the next
                            // identical update skip at the check above.
                            if (response.result != 0) {
                                Log.e("TortaFen", "Push Token Update Failure", PayError(payload = response))
                            } else {
                                PrefSupport.pushToken = token
                                PrefSupport.pushTokenTime = PrefSession.loginTime
                            }
                        }, {
                            inUpdate = false
                            Log.e("TortaFen", "Push Token Update Failure", it)
                        }
                    )
                }
            }
        }
    }
}
