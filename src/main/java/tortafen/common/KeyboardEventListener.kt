/*
 * Reports soft-keyboard visibility to a callback: the state once at construction, then each change
 * detected on root-view global layout passes. The inner listener holds the last state so that only
 * transitions fire, and the lifecycle hook detaches it when the activity pauses.
 */
package tortafen.common

import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ui.getRootView
import app.ui.isKeyboardVisible

class KeyboardEventListener(
    private val activity: FragmentActivity,
    private val callback: (isOpen: Boolean) -> Unit
) : LifecycleObserver {

    /**
     * Created before the init block runs, so its baseline matches the state reported at
     * construction.
     */
    private val layoutListener = KeyboardLayoutListener()

    init {
        dispatchKeyboardState(activity.isKeyboardVisible())
        activity.lifecycle.addObserver(this)
        registerLayoutListener()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifecyclePause() {
        // Stops layout callbacks while paused; getRootView must return the same view the listener
        // was added to, or removal has no effect.
        activity.getRootView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun registerLayoutListener() {
        activity.getRootView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun dispatchKeyboardState(isOpen: Boolean) {
        when (isOpen) {
            true -> callback(true)
            false -> callback(false)
        }
    }

    private inner class KeyboardLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {

        var keyboardVisible = activity.isKeyboardVisible()

        override fun onGlobalLayout() {
            val isVisible = activity.isKeyboardVisible()
            // Layout passes reading false, false, true produce a single callback(true).
            if (isVisible != keyboardVisible) {
                when (isVisible) {
                    true -> callback(true)
                    false -> callback(false)
                }
                keyboardVisible = isVisible
            }
        }
    }
}
