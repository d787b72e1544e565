// Stand-in for the SDK's backend (core./auth./misc. hosts) and the Twitch OAuth endpoints, for tests and the
// example: one in-memory HTTPS server (okhttp3 MockWebServer with a dispatcher that does the work).
package backend

import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Protocol
import okhttp3.WebSocket
import okhttp3.mockwebserver.MockWebServer

/**
 * The backend in memory. `Backend().start()`, then `TortaFen.init(app, key, backend.baseUrl)`; the hosts
 * core./auth./misc./twitch.octomob.test resolve to 127.0.0.1 in the build. Tests set the state up and read it
 * back through the members below; every member is safe to use from any thread.
 */
class Backend(private val keyStore: File = File(System.getProperty("tls.dir") ?: "target/tls", "server.p12")) {

    private val server = MockWebServer()

    val port: Int get() = server.port

    /** What the SDK gets as its base url: "octomob.test:<port>". */
    val baseUrl: String get() = "octomob.test:$port"

    // ---- set-up (change before the SDK asks) ----

    var gameId: Long = 101

    /** The AuthDataResponse body of GET session; filled with defaults by [start]. Change it with [updateConfig]. */
    lateinit var config: JsonObject
        private set

    /** GameDataResponse.src: the html game url, null for a native game. */
    @Volatile var htmlGameUrl: String? = null

    val availableLangs: MutableList<String> = mutableListOf("en", "de", "ru")

    /** detected_lang of GET langs for users who did not switch their language. */
    @Volatile var detectedLang: String = "en"

    /** English key -> translation per language code (the fields of LocalesResponse). */
    val translations: MutableMap<String, MutableMap<String, String>> = Defaults.translations()

    val servers: MutableList<GameServer> = mutableListOf(
        GameServer(1, "srv-eu-1", "Europe 1"), GameServer(2, "srv-eu-2", "Europe 2"), GameServer(3, "srv-us-1", "America 1")
    )

    val packs: MutableList<Pack> = mutableListOf(
        Pack(1, "pack_1", "100 gems", 0.99), Pack(2, "pack_2", "550 gems", 4.99), Pack(3, "pack_3", "1200 gems", 9.99)
    )

    /** Unread count the inbox socket reports when a client (re)connects. */
    @Volatile var inboxUnread: Int = 0

    /** The Twitch user GET /helix/users returns. */
    var twitchUser: JsonObject = JsonObject().apply {
        addProperty("id", "141981764")
        addProperty("login", "streamer")
        addProperty("display_name", "Streamer")
        addProperty("email", "streamer@twitch.test")
        addProperty("profile_image_url", "")
    }

    // ---- state (kept by the routes, read through the snapshots below) ----

    internal val accountList = ArrayList<Account>()
    internal val tokenMap = LinkedHashMap<String, Account>()
    internal val sessionKeys = HashMap<String, Account>()
    internal val heartbeatMap = LinkedHashMap<String, Int>()
    internal val eventList = ArrayList<Event>()
    internal val deviceList = ArrayList<JsonObject>()
    internal val ticketMap = LinkedHashMap<String, MutableList<String>>()
    internal val pushTokenList = ArrayList<PushToken>()
    internal val paymentSessionMap = LinkedHashMap<String, PaymentSession>()
    internal val webPaymentList = ArrayList<WebPayment>()
    internal val transactionList = ArrayList<Transaction>()
    internal val callList = ArrayList<Call>()
    internal val inboxSockets = ArrayList<WebSocket>()
    internal val inboxReceivedList = ArrayList<String>()
    internal val inboxTokenList = ArrayList<String?>()
    internal val twitchTokens = HashSet<String>()
    private var nextId = 0L

    /** Starts the server on 127.0.0.1 ([port] 0 = any free port). */
    fun start(port: Int = 0): Backend {
        server.useHttps(sslContext().socketFactory, false)
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = Routes(this)
        server.start(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), port)
        config = Defaults.config(baseUrl)
        return this
    }

    fun shutdown() {
        synchronized(this) { inboxSockets.toList() }.forEach { it.close(1001, "shutdown") }
        server.shutdown()
    }

    /** Server TLS from the default provider (Conscrypt inside Robolectric), with the build's key store. */
    private fun sslContext(): SSLContext {
        check(keyStore.isFile) { "No key store at $keyStore (the build makes it; set -Dtls.dir)" }
        val password = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, password) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    fun updateConfig(change: JsonObject.() -> Unit) = synchronized(this) { config.change() }

    /** Creates an e-mail account, as POST register with force=true would. */
    fun addAccount(email: String, password: String): Account = synchronized(this) { newAccount(email, password, false) }

    /** Forgets a session token: the next request with it gets 401 / code 1225. */
    fun revokeToken(token: String) = synchronized(this) { tokenMap.remove(token); Unit }

    // ---- inspection ----

    val accounts: List<Account> get() = synchronized(this) { accountList.toList() }
    fun account(email: String): Account? = synchronized(this) { accountList.firstOrNull { it.email.equals(email, true) } }
    /** The account a session token belongs to (with or without "Bearer "). */
    fun accountOf(token: String?): Account? = synchronized(this) { tokenMap[token?.removePrefix("Bearer ")?.trim()] }
    val tokens: Map<String, Account> get() = synchronized(this) { LinkedHashMap(tokenMap) }
    /** All heartbeats received. */
    val heartbeats: Int get() = synchronized(this) { heartbeatMap.values.sum() }
    fun heartbeats(token: String): Int = synchronized(this) { heartbeatMap[token] ?: 0 }
    val events: List<Event> get() = synchronized(this) { eventList.toList() }
    val devices: List<JsonObject> get() = synchronized(this) { deviceList.toList() }
    /** Ticket id -> the comments sent for it. */
    val tickets: Map<String, List<String>> get() = synchronized(this) { ticketMap.mapValues { it.value.toList() } }
    val pushTokens: List<PushToken> get() = synchronized(this) { pushTokenList.toList() }
    val paymentSessions: List<PaymentSession> get() = synchronized(this) { paymentSessionMap.values.toList() }
    val webPayments: List<WebPayment> get() = synchronized(this) { webPaymentList.toList() }
    val transactions: List<Transaction> get() = synchronized(this) { transactionList.toList() }
    /** Every request, in order. */
    val calls: List<Call> get() = synchronized(this) { callList.toList() }
    /** Open inbox sockets. */
    val inboxConnections: Int get() = synchronized(this) { inboxSockets.size }
    /** The token each inbox socket connected with (query "token" or Authorization header), in order. */
    val inboxTokens: List<String?> get() = synchronized(this) { inboxTokenList.toList() }
    /** Text the clients sent on the inbox sockets. */
    val inboxReceived: List<String> get() = synchronized(this) { inboxReceivedList.toList() }

    // ---- actions ----

    /** Sends [json] (e.g. {"countUnread":3}) to every open inbox socket; returns how many got it. */
    fun pushInbox(json: String): Int = synchronized(this) { inboxSockets.toList() }.count { it.send(json) }

    /** What the payment page's pay button does: pays [packId] in payment session [sessionId] on the web. */
    fun payOnWeb(sessionId: String, packId: Int): WebPayment = synchronized(this) { webPay(sessionId, packId) }

    // ---- used by the routes (under the lock) ----

    internal fun newId() = ++nextId

    internal fun newAccount(email: String?, password: String?, guest: Boolean): Account {
        val n = accountList.size + 1L
        return Account(1000 + n, 500_000 + n, email, password, guest).also { accountList += it }
    }

    internal fun issueToken(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokenMap[it] = account }

    internal fun webPay(sessionId: String, packId: Int): WebPayment {
        val session = paymentSessionMap[sessionId] ?: throw ApiException(404, 404, "No such payment session")
        if (packs.none { it.id == packId }) throw ApiException(404, 404, "No such pack")
        return WebPayment(sessionId, session.account, packId).also { webPaymentList += it }
    }
}
