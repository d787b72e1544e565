package errors

/**
 * A sign-in that failed or was cancelled, or a provider that is not configured.
 */
class LoginException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
