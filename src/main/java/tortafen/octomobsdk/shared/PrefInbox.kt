/*
 * Persists the inbox link and its unread count across launches.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefInbox : KotprefModel() {

    var inboxUrl: String? by nullableStringPref(null)
    var inboxUnreadCount by intPref(0)
}
