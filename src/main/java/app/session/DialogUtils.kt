/*
 * Each show method builds one dialog fragment, sets its callbacks as properties, and adds it to
 * the activity's fragment manager with commitAllowingStateLoss. That means a dialog can still be
 * added after the activity has saved its state, but such a dialog is not part of the saved state.
 * dismissAll closes any DialogFragment the manager holds. openUrl hands the url to another app
 * through a view intent and can first add the session token to it.
 */
package app.session

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.actions.ActionsDialogFragment
import dialog.ConfirmDialog
import dialog.DialogButtons
import dialog.DismissableDialog
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession

/**
 * Opens the SDK's dialogs and links over the game.
 */
object DialogUtils {

    fun showError(activity: FragmentActivity, throwable: Throwable, errorCode: Int) {
        // errorCode reaches only the log. The dialog shows the throwable's message, or its
        // toString when the message is null.
        Log.e("TortaFen", "Error $errorCode", throwable)
        val dialog = ConfirmDialog.newInstance(
            Strings.translate("Error"),
            throwable.message ?: throwable.toString(),
            DialogButtons.OK
        )
        // The tag "Error" is reused without a lookup, so each call adds another error dialog even
        // if one is already open.
        activity.supportFragmentManager.beginTransaction().add(dialog, "Error").commitAllowingStateLoss()
    }

    fun showActions(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .add(ActionsDialogFragment(), "Actions")
            .commitAllowingStateLoss()
    }

    /**
     * Closes every dialog of the SDK's before another one opens.
     */
    fun dismissAll(activity: FragmentActivity) {
        // This walks the manager's fragments, so it also closes DialogFragments the game added
        // itself. The state-loss variant lets it run after onSaveInstanceState.
        activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>()
            .forEach { it.dismissAllowingStateLoss() }
    }

    fun onBackPressed(activity: FragmentActivity) {
        // The back press goes through the dispatcher, so registered back callbacks run before the
        // activity's default handling.
        activity.onBackPressedDispatcher.onBackPressed()
    }

    fun showInboxDialog(activity: FragmentActivity, url: String, isContinuous: Boolean) {
        // The false argument means the inbox page never opens full screen. needDelay is set on the
        // instance after newInstance instead of being passed as an argument.
        val dialog = DismissableDialog.newInstance(url, false)
        dialog.needDelay = isContinuous
        activity.supportFragmentManager.beginTransaction().add(dialog, "Inbox").commitAllowingStateLoss()
    }

    fun showUrl(activity: FragmentActivity, url: String, isFullScreen: Boolean = false, onClose: (() -> Unit)? = null) {
        val dialog = DismissableDialog.newInstance(url, isFullScreen)
        // A null onClose means nothing extra runs when the page closes.
        dialog.onClose = onClose
        activity.supportFragmentManager.beginTransaction().add(dialog, "Url").commitAllowingStateLoss()
    }

    fun showPayDialog(
        activity: FragmentActivity,
        transit: BillingTransitData?,
        sku: String?,
        onOk: () -> Unit,
        onCancel: () -> Unit
    ) {
        // Only sku is passed to the fragment. onOk and onCancel are plain properties set after it
        // is created.
        val dialog = ui.PayFragment.newInstance(sku)
        dialog.onOk = onOk
        dialog.onCancel = onCancel
        activity.supportFragmentManager.beginTransaction().add(dialog, "Pay").commitAllowingStateLoss()
    }

    /**
     * Opens the url outside the SDK; with ignoreAppend false the session token is added to it.
     */
    fun openUrl(context: Context, url: String, ignoreAppend: Boolean = true) {
        val token = PrefSession.token
        // With ignoreAppend false and token abc, "page?x=1" becomes "page?x=1&token=abc". A null
        // or blank token leaves the url unchanged, and so does the default ignoreAppend true.
        val target = if (ignoreAppend || token.isNullOrBlank()) url
        else Uri.parse(url).buildUpon().appendQueryParameter("token", token).build().toString()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target))
        // A context that is not an activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws ActivityNotFoundException when no app can view the url, and nothing
        // here catches it.
        context.startActivity(intent)
    }

    fun openUrl(fragment: Fragment, url: String, ignoreAppend: Boolean = true) {
        // requireContext throws when the fragment is not attached.
        openUrl(fragment.requireContext(), url, ignoreAppend)
    }
}
