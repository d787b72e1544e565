package app.error

/**
 * An SDK failure reported to the game: a message, or the reply that was not accepted.
 */
class PayError(val payload: Any? = null, val errorMsg: String? = null) : RuntimeException(errorMsg ?: payload?.toString()) {

    /**
     * payload stays null here, so the exception's message is just message.
     */
    constructor(message: String?) : this(null, message)
}
