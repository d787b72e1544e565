// Stand-in for the SDK's backend (core./auth./misc. hosts) and the Twitch OAuth endpoints, for tests and the
// example: the records the in-memory server keeps.
package backend

import com.google.gson.JsonElement

/**
 * One user. Guests have no e-mail or password; social log-ins are kept in [providers] (domain -> external id).
 */
class Account(val id: Long, val guid: Long, var email: String?, var password: String?, var guest: Boolean) {
    /** The language the user switched to (POST langs); null until one is chosen. */
    var lang: String? = null
    /** The game server the user plays on; 0 = the first server. */
    var serverId: Long = 0
    val providers = LinkedHashMap<String, String>()
    val uniqueUserId: String get() = "uid-$guid"

    override fun toString() = "Account(id=$id, email=$email, guest=$guest, providers=$providers)"
}

data class GameServer(val id: Long, val externalId: String, val name: String)

/** A pack for sale; [sku] is the store product id, [currencyCode] the numeric (ISO 4217) currency. */
data class Pack(val id: Int, val sku: String, val title: String, val amount: Double, val currency: String = "USD", val currencyCode: Int = 840)

class PaymentSession(val id: String, val account: Account, val serverId: Long, val sku: String?, val transit: JsonElement?)

/** A pack paid on the payment page; the next transaction of that user for that pack takes it up once. */
class WebPayment(val sessionId: String, val account: Account, val packId: Int) {
    var used = false
}

enum class TxStatus { PENDING, CREDITED }

class Transaction(val id: Long, val account: Account, val pack: Pack, val test: Boolean) {
    var status = TxStatus.PENDING
    /** How it was credited: "web" (paid on the payment page) or "ping" (store purchase verified). */
    var creditedBy: String? = null
    var purchaseToken: String? = null
    val credited get() = status == TxStatus.CREDITED

    override fun toString() = "Transaction(id=$id, account=${account.id}, pack=${pack.id}, status=$status, by=$creditedBy)"
}

data class PushToken(val gameId: String?, val gameUserId: Long?, val provider: String?, val token: String?)

data class Event(val event: String, val payload: JsonElement?, val accountId: Long?)

/** One request as it arrived: [host] is the Host header without the port. */
data class Call(val method: String, val host: String, val path: String, val gameKey: String?, val authorization: String?)

/** A failure answered as HTTP [http] with body {"error":{"code":[code],"msg":[message]}}. */
class ApiException(val http: Int, val code: Int, message: String) : Exception(message)
