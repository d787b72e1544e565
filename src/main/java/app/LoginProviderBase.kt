package app

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import callbacks.LoginCallback
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

/**
 * One sign-in module. The registry keeps it for the game's whole run, so the activity is held weakly.
 */
abstract class LoginProviderBase(activity: FragmentActivity) {

    /**
     * Held weakly so the long-lived registry does not keep a finished activity; the activity
     * getter can then return null.
     */
    private val activityRef = WeakReference(activity)

    val activity: FragmentActivity? get() = activityRef.get()

    /** Hears the result of every sign-in this module runs; set by Auth.attachActivity. */
    var callback: LoginCallback? = null

    /**
     * Cleared by LoginModules.setup when the module is replaced.
     */
    val disposables = CompositeDisposable()

    abstract fun startLogin()

    /** Results of the activities the module started; the game forwards them through TortaFen.activityResult. */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
