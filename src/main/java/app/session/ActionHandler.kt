package app.session

/**
 * Shared answers of the SDK's prompts.
 */
object ActionHandler {

    /**
     * "No": the prompt just closes.
     */
    val defaultDecline: () -> Unit = {}
}
