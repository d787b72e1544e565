package auth.rx

import java.util.UUID

/**
 * The state parameter of an OAuth authorize request.
 */
object OAuthState {
    /**
     * A random UUID, new on every call.
     */
    fun generate(): String = UUID.randomUUID().toString()
}
