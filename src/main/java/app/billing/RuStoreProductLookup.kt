/*
 * Finds a RuStore product by its sku and hands it to rustorePurchaseProduct. A missing product
 * ends the process with error 404. An exception reports the error and, ten seconds later on the
 * main thread, shows a yes/no install dialog kept under a fixed fragment tag so dialogs are not
 * stacked.
 */
package app.billing

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.error.PayError
import app.session.Strings
import dialog.ConfirmDialog
import dialog.DialogButtons
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay

suspend fun Pay.lookUpProduct(
    sku: String,
    payload: String
) {
    try {
        val products =
            ruStoreBillingClient?.products?.getProducts(productIds = listOf(sku))?.await()
        // An empty list makes first() throw, which leads to the catch below; the 404 branch is
        // taken when there is no client or the lookup gives null.
        val product = products?.first()
        if (product == null) {
            Log.e("Pay", "No product found with id $sku")
            sendAnalyticEvent("rustore_billing_error_no_sku_found", sku)
            onErrorProcess(404, PayError("No product found with id $sku"))
            return
        }
        rustorePurchaseProduct(product, payload)

    } catch (e: Exception) {
        e.printStackTrace()
        onErrorProcess(
            e.hashCode(), e, false
        )
        // Posting to the main looper builds the dialog on the UI thread whatever thread this
        // function runs on.
        Handler(Looper.getMainLooper()).postDelayed({
            showInstallDialog(e)
        }, 10_000)

    }
}

fun Pay.showInstallDialog(e: Exception?) {
    try {

        val ft = activity.supportFragmentManager.beginTransaction()
        val old = activity.supportFragmentManager.findFragmentByTag("RUSTORE")
        if (old == null) {
            var message =
                Strings.translate("For the game to work correctly, you should install the Rustore application and log in.") + "\n\n" + Strings.translate("Install") + "?"
            e?.let { error ->
                message = error.message + "\n\n " + message
            }
            val syncDialog = ConfirmDialog.newInstance(
                Strings.translate("Warning!"),
                message,
                DialogButtons.YES_NO
            )
            syncDialog.onDecline = DialogDismissListener(syncDialog)
            syncDialog.dismissible = false
            syncDialog.onAccept = PayDialogClickListener(this, syncDialog)
            ft.add(syncDialog, "RUSTORE")
            ft.commitAllowingStateLoss()
            // Runs the add at once, so a later call finds the RUSTORE tag and makes no second
            // dialog.
            activity.supportFragmentManager.executePendingTransactions()
        }

    } catch (e: IllegalStateException) {
        // the activity can no longer take the dialog; it is skipped
    }
}
