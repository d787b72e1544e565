package app

import androidx.fragment.app.FragmentActivity
import app.login.model.SocialProvider
import errors.LoginException
import login.facebook.FacebookLogin
import login.google.GoogleLogin
import login.googleplay.GooglePlayLogin
import login.huawei.HuaweiLogin
import login.twitch.TwitchLogin
import login.vk.VkLogin
import social.SocialConfig

/**
 * The registry of sign-in modules: social.initSocialLogin enables the
 * services, setup(activity) makes one module per enabled service, login(provider) starts one.
 */
object LoginModules {

    /**
     * Keeps the order in which services were enabled; a value can be null.
     */
    val modules: MutableMap<SocialProvider, LoginProviderBase?> = LinkedHashMap()

    /**
     * A later config for the same provider replaces the earlier one; configure only adds and never
     * removes.
     */
    private val configs = LinkedHashMap<SocialProvider, SocialConfig>()

    internal fun configure(enabled: Collection<SocialConfig>) {
        enabled.forEach { configs[it.provider] = it }
    }

    /**
     * Replaces the modules with new ones bound to this activity; their result callback is set afterwards
     * (Auth.attachActivity).
     */
    fun setup(activity: FragmentActivity) {
        // Clears the subscriptions of the old modules before they are dropped, so none of them
        // still delivers results.
        modules.values.forEach { it?.disposables?.clear() }
        modules.clear()
        for (config in configs.values) {
            // The when has no else branch, so a new SocialProvider value does not compile until it
            // is mapped here.
            modules[config.provider] = when (config.provider) {
                SocialProvider.FACEBOOK -> FacebookLogin(activity, config.key)
                SocialProvider.GOOGLE -> GoogleLogin(activity, config.key)
                SocialProvider.GOOGLE_PLAY -> GooglePlayLogin(activity)
                SocialProvider.VK -> VkLogin(activity)
                SocialProvider.HUAWEI -> HuaweiLogin(activity)
                SocialProvider.TWITCH -> TwitchLogin(activity)
            }
        }
    }

    /**
     * Starts the provider's sign-in; its result goes to the module's callback.
     * @throws LoginException when no module exists for the provider
     */
    fun login(provider: SocialProvider) {
        // A provider mapped to null throws too.
        val module = modules[provider] ?: throw LoginException("${provider.name} login is not configured")
        module.startLogin()
    }
}
