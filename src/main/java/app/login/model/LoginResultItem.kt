package app.login.model

/**
 * The profile a sign-in module hands back; fields it does not know stay empty.
 */
class LoginResultItem {
    /**
     * Null when the module did not say which service it was.
     */
    var platform: SocialProvider? = null
    /**
     * Starts false, and an item is empty text rather than null where the module filled nothing in.
     */
    var result: Boolean = false
    var id: String = ""
    var name: String = ""
    var firstName: String = ""
    var email: String = ""
    var emailVerified: Boolean = false
    var profilePicture: String = ""

    /** The provider's token, sent to the backend with [id]. */
    var accessToken: String = ""
}
