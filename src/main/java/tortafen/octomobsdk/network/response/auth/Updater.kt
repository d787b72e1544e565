/*
 * Compares the server's build numbers with activity.getVersionCode() and, when the app is behind,
 * shows a confirmation dialog whose accept action opens url. Translations must be loaded first,
 * since every dialog text goes through Strings.translate. The dialog is added under the tag
 * Update, which also keeps a repeated call from adding a second one.
 */
package tortafen.octomobsdk.network.response.auth

import dialog.ConfirmDialog
import dialog.DialogButtons
import com.google.gson.annotations.SerializedName
import app.ui.getVersionCode
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales
import app.session.DialogUtils
import app.session.Strings

data class Updater(
    @SerializedName("sig")
    val sig: String? = null,
    @SerializedName("min_allowed_build")
    val minAllowedBuild: Int? = null,
    @SerializedName("current_version")
    val currentVersion: String? = null,
    @SerializedName("current_build")
    val currentBuild: Int? = null,
    @SerializedName("url")
    val url: String? = null,
) {

    internal fun checkUpdate() {
        val locale = PrefLocales.locale
        // With no locale yet, the check runs again from the updateLocales callback, and this call
        // stops.
        if (locale.isNullOrBlank()) {
            // translations are needed for the dialog texts, load them first
            TortaFen.instance.updateLocales {
                checkUpdate()
            }
            return
        }
        val activity = TortaFen.instance.activity
        // A missing currentBuild counts as 0, so no dialog is shown.
        if ((activity.getVersionCode()) >= (currentBuild ?: 0)) {
            return
        }

        // Example: version code 110, currentBuild 120 and minAllowedBuild 115 make the update
        // critical, while minAllowedBuild 100 leaves it optional.
        val isCritical = (minAllowedBuild ?: 0) > activity.getVersionCode()
        val message = if (isCritical) {
            Strings.translate("The current version is no longer supported. Please install the update. Download now?")
        } else {
            String.format(
                Strings.translate("Download the new version %s?"),
                currentVersion
            )
        }

        try {
            activity.supportFragmentManager.beginTransaction().also {
                // If an Update fragment already exists, return leaves checkUpdate, so the
                // transaction that was begun is never committed.
                activity.supportFragmentManager.findFragmentByTag("Update")?.run {
                    return
                }
                val dialog = ConfirmDialog.newInstance(
                    Strings.translate("A new version is available"),
                    message,
                    DialogButtons.YES_NO
                )
                dialog.dismissible = false
                dialog.onAccept = {
                    url?.run {
                        DialogUtils.openUrl(activity.baseContext!!, url)
                    }
                }
                dialog.onDecline = UpdateDialogCallback(isCritical, dialog)
                it.add(dialog, "Update")
            }.commitAllowingStateLoss()

            // Runs the commit at once, so the Update tag can be found by any later check.
            activity.supportFragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
        }
    }

}
