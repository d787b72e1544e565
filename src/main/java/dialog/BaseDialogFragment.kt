package dialog

import androidx.fragment.app.DialogFragment

/**
 * Base of the SDK's dialogs over the game.
 */
open class BaseDialogFragment : DialogFragment() {

    /**
     * Open so a subclass can supply its own text; null when there are no arguments.
     */
    open val message: String? get() = arguments?.getString(ARG_MESSAGE)

    /**
     * One tag per subclass, e.g. TortaFen.ConfirmDialog.
     */
    protected val logTag: String get() = "TortaFen.${javaClass.simpleName}"

    /**
     * Closes the dialog, even after the activity saved its state.
     */
    fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    companion object {
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"
    }
}
