/*
 * Builds an AlertDialog from the title, message and button set that newInstance stores in the
 * arguments, and sends button taps and cancellation to two optional callbacks. The callbacks live
 * only on the instance, not in the arguments.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.session.Strings

/**
 * A question or a notice: Yes runs onAccept, No (or closing the dialog) runs onDecline.
 */
class ConfirmDialog : BaseDialogFragment() {

    var onAccept: (() -> Unit)? = null
    var onDecline: (() -> Unit)? = null

    /**
     * Maps onto isCancelable. When false, back and outside taps no longer cancel, so onCancel and
     * its onDecline do not run.
     */
    var dismissible: Boolean
        get() = isCancelable
        set(value) {
            isCancelable = value
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(message)
        // Any stored value other than YES_NO, a missing one included, gets the single OK button.
        if (args.getString(ARG_BUTTONS) == DialogButtons.YES_NO.name) {
            builder.setPositiveButton(Strings.translate("Yes")) { _, _ -> onAccept?.invoke() }
            builder.setNegativeButton(Strings.translate("No")) { _, _ -> onDecline?.invoke() }
        } else {
            builder.setPositiveButton(Strings.translate("OK")) { _, _ -> onAccept?.invoke() }
        }
        return builder.create()
    }

    /**
     * Button taps dismiss rather than cancel, so No reaches onDecline only through its click
     * handler.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDecline?.invoke()
    }

    companion object {
        private const val ARG_BUTTONS = "buttons"

        fun newInstance(title: String, message: String, yesNo: DialogButtons) = ConfirmDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putString(ARG_BUTTONS, yesNo.name)
            }
        }
    }
}
