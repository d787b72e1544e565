package login

/**
 * What the account dialog shows: the log in form, the create account form, or the signed-in account.
 */
enum class AuthMode { LOGIN, LOGOUT, REGISTER }
