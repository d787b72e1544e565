package app.login.model

/**
 * The sign-in services a player can log in with; each has one module in [app.LoginModules.modules].
 */
enum class SocialProvider { FACEBOOK, GOOGLE, GOOGLE_PLAY, VK, HUAWEI, TWITCH }
