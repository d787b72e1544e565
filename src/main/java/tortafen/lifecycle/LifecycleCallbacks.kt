package tortafen.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import tortafen.octomobsdk.TortaFen

/**
 * Watches the host's activities: when the registered game activity comes back, the inbox socket is
 * connected again if it was closed meanwhile.
 */
internal object LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        val tortaFen = TortaFen.getInstance()
        // An identity check: only the registered game activity counts, not other activities or
        // other instances of its class.
        if (tortaFen.isReadyForUse() && tortaFen.activity === activity) {
            tortaFen.inbox.reconnectIfNeeded()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
