/*
 * Builds a plain-text diagnostic report about the app, the signed-in user and the device, then
 * sends it as an update to one support ticket. When invoked with an ApiClient, it reads the
 * TortaFen singleton, PrefGame, PrefUser and DeviceInfo, and asks the client for the ticket
 * update. It then hands the pending result to AsyncBridge together with a TicketUpdateAction for
 * the same id and ExceptionHandler.
 */
package app.promo

import api.ApiClient
import device.DeviceInfo
import java.util.Locale
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.request.support.ZendeskTicketUpdateRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import app.ui.AsyncBridge

/**
 * Implements (ApiClient) -> Unit so an instance can be passed wherever a client callback is
 * expected. ticketId is fixed at construction and used both in the request and in the success
 * action.
 */
internal class SupportTicketSender(private val ticketId: String) : (ApiClient) -> Unit {
    override fun invoke(api: ApiClient) {
        // The application comes from the TortaFen singleton, which must already be initialised.
        val activity = TortaFen.getInstance().application
        // The whole report is one expression inside try. If any single lookup fails, for example
        // one DeviceInfo.query call throwing, the entire text becomes the fixed fallback rather
        // than a partial report, and the ticket update is still sent. The application lookup above
        // sits outside try, so a failure there is not caught here. Device fields come from
        // DeviceInfo.query with one numeric selector per label, and the labels are not in selector
        // order: DEVICE_IN_INCH uses 35, placed before the disk fields that use 29 to 31.
        val ticketMessage = try {
            "\nPlatform Name = Android" +
                "\nBundleID = ${activity.packageName}" +
                "\nSDK version = 1.7.18" +
                "\nPublish type = ${PrefGame.publishType.name}" +
                "\n" +
                "\nUser email = ${PrefUser.email}" +
                "\nUser game current nikname = ${PrefUser.userNikName}" +
                "\nCurrent server ID = ${TortaFen.getInstance().serverID}" +
                "\nInternal Client ID = ${PrefUser.internalClientId}" +
                "\n" +
                "\nAuth type = ${PrefUser.platform}" +
                "\nUser social id = ${PrefUser.userIdSocial}" +
                "\nUser social nikname = ${PrefUser.userNikNameSocial}" +
                "\nUser social profile picture = ${PrefUser.profilePicture}" +
                "\nUser social age = ${PrefUser.age}" +
                "\nUser social gender = ${PrefUser.gender}" +
                "\nUser social birthday = ${PrefUser.birthday}" +
                "\n" +
                "\nAdvertising Id = ${PrefUser.adverstingClientId}" +
                "\n" +
                "\nSystem Language = ${Locale.getDefault().displayLanguage}" +
                "\nUser selected language = ${PrefGame.getLanguage()}" +
                "\n" +
                "\nDEVICE_SYSTEM_NAME = ${DeviceInfo.query(activity, 2)}" +
                "\nDEVICE_VERSION = ${DeviceInfo.query(activity, 3)}" +
                "\nDEVICE_SYSTEM_VERSION = ${DeviceInfo.query(activity, 4)}" +
                "\nDEVICE_TOKEN = ${DeviceInfo.query(activity, 5)}" +
                "\nDEVICE_NAME = ${DeviceInfo.query(activity, 6)}" +
                "\nDEVICE_UUID = ${DeviceInfo.query(activity, 7)}" +
                "\nDEVICE_MANUFACTURE = ${DeviceInfo.query(activity, 8)}" +
                "\nDEVICE_LANGUAGE = ${DeviceInfo.query(activity, 11)}" +
                "\nDEVICE_LOCAL_COUNTRY_CODE = ${DeviceInfo.query(activity, 13)}" +
                "\n" +
                "\nDEVICE_TIME_ZONE = ${DeviceInfo.query(activity, 12)}" +
                "\nDEVICE_CURRENT_YEAR = ${DeviceInfo.query(activity, 14)}" +
                "\nDEVICE_CURRENT_DATE_TIME = ${DeviceInfo.query(activity, 15)}" +
                "\nDEVICE_CURRENT_DATE_TIME_ZERO_GM = ${DeviceInfo.query(activity, 16)}" +
                "\nDEVICE_HARDWARE_MODEL = ${DeviceInfo.query(activity, 17)}" +
                "\nDEVICE_NUMBER_OF_PROCESSORS = ${DeviceInfo.query(activity, 18)}" +
                "\n    " +
                "\nDEVICE_NETWORK = ${DeviceInfo.query(activity, 20)}" +
                "\nDEVICE_NETWORK_TYPE = ${DeviceInfo.query(activity, 21)}" +
                "\nDEVICE_IP_ADDRESS_IPV4 = ${DeviceInfo.query(activity, 22)}" +
                "\nDEVICE_IP_ADDRESS_IPV6 = ${DeviceInfo.query(activity, 23)}" +
                "\nDEVICE_MAC_ADDRESS = ${DeviceInfo.query(activity, 24)}" +
                "\n" +
                "\nDEVICE_TOTAL_MEMORY = ${DeviceInfo.query(activity, 26)}" +
                "\nDEVICE_FREE_MEMORY = ${DeviceInfo.query(activity, 27)}" +
                "\nDEVICE_USED_MEMORY = ${DeviceInfo.query(activity, 28)}" +
                "\n" +
                "\nDEVICE_IN_INCH = ${DeviceInfo.query(activity, 35)}" +
                "\nDEVICE_TOTAL_DISK_SIZE = ${DeviceInfo.query(activity, 29)}" +
                "\nDEVICE_FREE_DISK_SIZE = ${DeviceInfo.query(activity, 30)}" +
                "\nDEVICE_USED_DISK_SIZE = ${DeviceInfo.query(activity, 31)}" +
                "\n\n\n"
        } catch (e: Exception) {
            "something goes wrong"
        }
        // The update call's result goes straight to AsyncBridge.handle along with
        // TicketUpdateAction, keyed by the same ticketId, and the shared ExceptionHandler object.
        AsyncBridge.handle(api.updateZendeskTicket(ZendeskTicketUpdateRequest(ticketId, ticketMessage)), TicketUpdateAction(ticketId), ExceptionHandler)
    }
}
