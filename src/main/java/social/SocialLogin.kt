package social

import android.app.Application
import app.LoginModules
import app.login.model.SocialProvider

/**
 * One enabled sign-in service and the key the game registered with it (app id or client id; empty when the
 * service needs none).
 */
class SocialConfig(val provider: SocialProvider, var key: String = "")

/**
 * The services `initSocialLogin { }` enables; each call adds (or replaces) one.
 */
class SocialLoginConfig {

    /**
     * Keyed by provider, so a second call for a service replaces the first; the order in which
     * services were first added is kept.
     */
    internal val configs = LinkedHashMap<SocialProvider, SocialConfig>()

    fun facebook(appId: String, block: SocialConfig.() -> Unit = {}) = add(SocialConfig(SocialProvider.FACEBOOK, appId), block)

    /** clientId is the OAuth web client id whose id token Firebase accepts. */
    fun google(clientId: String, block: SocialConfig.() -> Unit = {}) = add(SocialConfig(SocialProvider.GOOGLE, clientId), block)

    fun googlePlay(block: SocialConfig.() -> Unit = {}) = add(SocialConfig(SocialProvider.GOOGLE_PLAY), block)

    /**
     * The app id is stored as decimal text, e.g. 1234 becomes "1234".
     */
    fun vk(appId: Int, block: SocialConfig.() -> Unit = {}) = add(SocialConfig(SocialProvider.VK, appId.toString()), block)

    fun huawei(block: SocialConfig.() -> Unit = {}) = add(SocialConfig(SocialProvider.HUAWEI), block)

    /** The Twitch app registration itself is read from login.twitch.TwitchApi. */
    fun twitch(block: SocialConfig.() -> Unit = {}) = add(SocialConfig(SocialProvider.TWITCH), block)

    private fun add(config: SocialConfig, block: SocialConfig.() -> Unit) {
        // block runs before the config is stored, so it can change the key.
        configs[config.provider] = config.apply(block)
    }
}

/**
 * Enables sign-in services for [LoginModules]; their modules are made by the next LoginModules.setup(activity).
 * Services enabled by an earlier call stay enabled.
 */
fun Application.initSocialLogin(block: SocialLoginConfig.() -> Unit) {
    // Each call passes configure only the services named in this block.
    LoginModules.configure(SocialLoginConfig().apply(block).configs.values)
}
