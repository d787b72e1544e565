/*
 * Confirms a purchase before it starts. newInstance stores the sku in the arguments, and
 * onViewCreated builds the translated message and buttons. confirm clears both callbacks before
 * dismissing, so the onDismiss that follows runs no cancel, while any other dismissal runs
 * onCancel once.
 */
package ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.session.Strings
import app.ui.visibility
import dialog.BaseDialogFragment
import tortafen.octomobsdk.R

/**
 * The "Pay" dialog: asks before a purchase starts. OK closes it and runs onOk; Cancel, or closing it otherwise,
 * runs onCancel.
 */
class PayFragment : BaseDialogFragment() {

    /**
     * Plain fields set by the caller after creation; they are not kept if the fragment is
     * recreated.
     */
    var onOk: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_pay_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null sku, which includes a missing arguments bundle, asks to open the shop instead of
        // naming a pack.
        val sku = arguments?.getString(ARG_SKU)
        view.findViewById<TextView>(R.id.tvPayMessage).text =
            if (sku == null) Strings.translate("Open the shop?") else Strings.translate("Buy") + " " + sku + "?"
        view.findViewById<Button>(R.id.btPayOk).apply {
            text = Strings.translate("OK")
            setOnClickListener { confirm() }
        }
        view.findViewById<Button>(R.id.btPayCancel).apply {
            text = Strings.translate("Cancel")
            // Cancel only dismisses; onDismiss then runs onCancel.
            setOnClickListener { dismissDialog() }
        }
    }

    private fun confirm() {
        // ok is copied before both fields are cleared. Whenever onDismiss runs, it finds onCancel
        // null, and onOk runs once, after the dialog is dismissed.
        val ok = onOk
        onOk = null
        onCancel = null
        dismissDialog()
        ok?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cleared after one call, so a second dismiss does not cancel twice.
        onCancel?.invoke()
        onCancel = null
    }

    /**
     * While a request for the purchase runs, a progress bar stands in for the buttons.
     */
    fun showProgress(show: Boolean) {
        // Before the view exists, or after it is destroyed, this does nothing.
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.pbPay).visibility(show)
        view.findViewById<View>(R.id.llPayButtons).visibility(!show)
    }

    companion object {
        private const val ARG_SKU = "sku"

        /**
         * The sku travels in arguments, so it survives recreation, unlike onOk and onCancel.
         */
        fun newInstance(sku: String?) = PayFragment().apply {
            arguments = Bundle().apply { putString(ARG_SKU, sku) }
        }
    }
}
