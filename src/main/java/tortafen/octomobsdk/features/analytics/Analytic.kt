/*
 * Reports to the backend's misc host through OctoMobApi.withApi and ignores the replies.
 * initAnalytics builds a device record from the SDK level plus the loaded brand, model and
 * manufacturer, and a user record from stored ids, the package name, language and country, then
 * registers both. pubEvent forwards game events, shaping two known ones first.
 */
package tortafen.octomobsdk.features.analytics

import android.app.Application
import api.OctoMobApi
import app.ui.AsyncBridge
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.analytics.entities.AnalyticsRegisterRequest
import tortafen.octomobsdk.features.analytics.entities.AnalyticsData
import tortafen.octomobsdk.features.analytics.entities.Device
import tortafen.octomobsdk.features.analytics.entities.User
import tortafen.octomobsdk.network.request.jsinterface.EntranceRequest
import tortafen.octomobsdk.network.request.jsinterface.LevelUpRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser

class Analytic(private val application: Application) {

    /**
     * Registers this device and user with the backend's analytics.
     */
    fun initAnalytics() {
        val device = Device(androidSdk = android.os.Build.VERSION.SDK_INT).apply {
            loadBrand()
            loadModel()
            loadManufacturer()
        }
        val user = User(
            userId = PrefUser.internalClientId,
            adsId = PrefUser.adverstingClientId,
            bundleId = application.packageName,
            lang = PrefGame.getLanguage(),
            country = PrefGame.getCountry()
        ).apply { setAndroidPlatform() }
        OctoMobApi.withApi("https://misc.") {
            AsyncBridge.handle(it.registerDevice(AnalyticsRegisterRequest(1, AnalyticsData(device = device, user = user))), {})
        }
    }

    /**
     * The game's own events: the entrance carries the nickname, a level-up the new level.
     */
    fun pubEvent(event: String, payload: Any?) {
        // A level-up payload that is not an Int, such as the text 12, is sent as a null level.
        // Other events pass their payload unchanged.
        when (event) {
            "game.entrance" -> {
                // The nickname is stored before sending, and a null payload becomes the text null.
                PrefUser.userNikName = payload.toString()
                sendAnalyticEvent(event, EntranceRequest(payload.toString()))
            }
            "game.levelUp" -> sendAnalyticEvent(event, LevelUpRequest(payload as? Int))
            else -> sendAnalyticEvent(event, payload)
        }
    }
}
