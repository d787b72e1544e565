package app.session

import androidx.fragment.app.FragmentActivity

/**
 * "Yes" of the quit prompt: closes the game's activities.
 */
class ActivityCallback(private val activity: FragmentActivity) : () -> Unit {
    /**
     * finishAffinity also finishes the activities below this one in the task that share its
     * affinity, not just this one.
     */
    override fun invoke() {
        activity.finishAffinity()
    }
}
