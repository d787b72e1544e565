// Stand-in for the SDK's backend (core./auth./misc. hosts) and the Twitch OAuth endpoints, for tests and the
// example: the endpoints. Paths of ApiClient are under /api/v2/; the pages, the inbox socket and Twitch are not.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.security.MessageDigest
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal class Routes(private val b: Backend) : Dispatcher() {

    private val gson = Gson()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = ("https://localhost" + (request.path ?: "/")).toHttpUrl()
        return try {
            synchronized(b) {
                b.callList += Call(
                    request.method ?: "", request.getHeader("Host")?.substringBefore(':') ?: "", url.encodedPath,
                    request.getHeader("X-Game-Key"), request.getHeader("Authorization")
                )
                route(request, url)
            }
        } catch (e: ApiException) {
            json(JsonObject().apply {
                add("error", JsonObject().apply { addProperty("code", e.code); addProperty("msg", e.message) })
            }, e.http)
        }
    }

    private fun route(r: RecordedRequest, url: HttpUrl): MockResponse {
        val path = url.encodedPath
        val post = r.method == "POST"
        val api = path.removePrefix("/api/v2")
        paymentPage.matchEntire(path)?.let { m ->
            val id = m.groupValues[2]
            return when {
                m.groupValues[3] == "window" -> html(windowOf(id))
                post -> html(paid(id, url.queryParameter("packId")))
                else -> throw ApiException(404, 404, "Not found: ${r.method} $path")
            }
        }
        return when {
            path == "/inbox" && r.getHeader("Upgrade").equals("websocket", true) -> inboxSocket(r, url)
            path == "/inbox/page" -> html(Defaults.page("Inbox", "<p id=\"unread\">${b.inboxUnread} unread</p>"))
            path.startsWith("/pages/") -> html(Defaults.page(path.removePrefix("/pages/"), "<p>${path.removePrefix("/pages/")}</p>"))
            path == "/oauth2/authorize" -> twitchAuthorize(url)
            path == "/oauth2/token" && post -> twitchToken(form(r))
            path == "/helix/users" -> twitchUsers(r)
            path == api -> throw ApiException(404, 404, "Not found: $path")
            // misc host
            api == "/locales" -> json(locales())
            api == "/push-tokens" && post -> result(pushToken(url, body(r)))
            api == "/tickets" && post -> result(ticket(body(r)))
            api == "/events" && post -> result(event(r, body(r)))
            api == "/devices" && post -> result(b.deviceList.add(body(r)))
            // core host
            api == "/langs" -> json(langs(r, if (post) body(r) else null))
            api == "/heartbeat" && post -> result(heartbeat(r))
            api == "/session" -> json(b.config.deepCopy())
            api == "/game-sessions" && post -> json(gameData(user(r)))
            api == "/game-servers/switch" && post -> json(switchServer(user(r), body(r)))
            api == "/game-servers/switch-external" && post -> json(switchServer(user(r), body(r)))
            api == "/game-servers/window" -> html(serverWindow(url.queryParameter("session_key")))
            api == "/payment-sessions" && post -> json(paymentSession(r, body(r)))
            api == "/transactions" && post -> json(transaction(user(r), body(r)))
            api == "/transactions/ping" && post -> result(ping(body(r)))
            // auth host
            api == "/guest" && post -> json(authResponse(b.newAccount(null, null, true)))
            api == "/register" && post -> json(authResponse(register(r, body(r))))
            api.startsWith("/social/") && post -> json(authResponse(social(r, api.removePrefix("/social/").lowercase(), body(r))))
            else -> throw ApiException(404, 404, "Not found: ${r.method} $path")
        }
    }

    // ---- auth ----

    private fun register(r: RecordedRequest, body: JsonObject): Account {
        val email = body.str("email")?.trim()
        val password = body.str("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        val existing = b.accountList.firstOrNull { it.email.equals(email, true) }
        if (body.bool("force") != true) {
            if (existing == null || existing.password != password) throw ApiException(400, 1220, "Wrong e-mail or password")
            return existing
        }
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiException(400, 1213, "Invalid email address")
        if (password.length !in 6..20) throw ApiException(400, 1211, "Incorrect password length")
        if (password.any { it !in '!'..'~' }) throw ApiException(400, 1212, "Unexpected password characters")
        if (existing != null) throw ApiException(400, 1201, "Such account already exists")
        // A guest who creates an account keeps the account (and so the progress).
        val current = account(r)
        if (current != null && current.guest) {
            return current.apply { this.email = email; this.password = password; guest = false }
        }
        return b.newAccount(email, password, false)
    }

    private fun social(r: RecordedRequest, domain: String, body: JsonObject): Account {
        val externalId = body.str("external_id")
        if (externalId.isNullOrEmpty() || domain.isEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        b.accountList.firstOrNull { it.providers[domain] == externalId }?.let { return it }
        val current = account(r)
        val account = if (current != null && current.guest) current.apply { guest = false } else b.newAccount(null, null, false)
        account.providers[domain] = externalId
        return account
    }

    private fun authResponse(account: Account) = JsonObject().apply {
        val token = b.issueToken(account)
        addProperty("auth_token", token)
        addProperty("exp", System.currentTimeMillis() / 1000 + 30 * 24 * 3600)
        addProperty("refresh_token", "refresh-$token")
        addProperty("unique_user_id", account.uniqueUserId)
        add("inbox", JsonObject().apply { addProperty("token", "inbox-$token") })
    }

    /** The signed-in user, or null. */
    private fun account(r: RecordedRequest): Account? = b.tokenMap[bearer(r)]

    /** The signed-in user; 401 / 1225 without a valid session token. */
    private fun user(r: RecordedRequest): Account =
        account(r) ?: throw ApiException(401, 1225, "Session expired")

    private fun bearer(r: RecordedRequest): String? = r.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()

    // ---- game sessions and servers ----

    private fun gameData(account: Account) = JsonObject().apply {
        val server = b.servers.firstOrNull { it.id == account.serverId } ?: b.servers.first().also { account.serverId = it.id }
        val key = "sk-" + b.newId() + "-" + account.id
        b.sessionKeys[key] = account
        addProperty("sig", sha1("${b.gameId}:${account.guid}:$key"))
        addProperty("game_id", b.gameId)
        add("game_server", JsonObject().apply { addProperty("external_id", server.externalId); addProperty("id", server.id) })
        add("game_user", JsonObject().apply { addProperty("guid", account.guid); addProperty("id", account.id) })
        addProperty("session_key", key)
        addProperty("is_adult", true)
        addProperty("ts", System.currentTimeMillis() / 1000)
        addProperty("src", b.htmlGameUrl)
        addProperty("lang", account.lang)
    }

    private fun switchServer(account: Account, body: JsonObject): JsonObject {
        val server = if (body.has("externalServerId")) b.servers.firstOrNull { it.externalId == body.str("externalServerId") }
        else b.servers.firstOrNull { it.id == body.long("serverId") }
        account.serverId = (server ?: throw ApiException(404, 404, "No such server")).id
        return gameData(account)
    }

    private fun serverWindow(sessionKey: String?): String {
        val account = b.sessionKeys[sessionKey] ?: throw ApiException(401, 1225, "Session expired")
        return Defaults.serverWindow(b.servers, account.serverId)
    }

    // ---- payments ----

    private fun paymentSession(r: RecordedRequest, body: JsonObject): JsonObject {
        val account = user(r)
        val options = body.get("options")?.takeIf { it.isJsonObject }?.asJsonObject
        val sku = options?.str("externalPackId")
        val session = PaymentSession("ps-" + b.newId(), account, body.long("gameServerId") ?: account.serverId, sku, options?.get("transit"))
        b.paymentSessionMap[session.id] = session
        return JsonObject().apply {
            addProperty("id", session.id)
            addProperty("html", Defaults.paymentWindow(session.id, b.packs))
            add("selectedPack", JsonObject().apply {
                addProperty("id", b.packs.firstOrNull { it.sku == sku }?.id ?: 0)
                add("extra", session.transit)
            })
        }
    }

    private fun windowOf(sessionId: String): String {
        if (sessionId !in b.paymentSessionMap) throw ApiException(404, 404, "No such payment session")
        return Defaults.paymentWindow(sessionId, b.packs)
    }

    private fun paid(sessionId: String, packId: String?): String {
        val payment = b.webPay(sessionId, packId?.toIntOrNull() ?: throw ApiException(400, 1001, "Fill all required fields"))
        return Defaults.paidPage(b.packs.first { it.id == payment.packId })
    }

    private fun transaction(account: Account, body: JsonObject): JsonObject {
        val packId = body.long("packId") ?: throw ApiException(400, 1001, "Fill all required fields")
        val pack = b.packs.firstOrNull { it.id.toLong() == packId } ?: throw ApiException(404, 404, "No such pack")
        val tx = Transaction(5000 + b.newId(), account, pack, body.bool("test") == true)
        // A pack already paid on the payment page is credited at once, the rest waits for the store ping.
        b.webPaymentList.firstOrNull { !it.used && it.account == account && it.packId == pack.id }?.let {
            it.used = true
            tx.status = TxStatus.CREDITED
            tx.creditedBy = "web"
        }
        b.transactionList += tx
        return JsonObject().apply {
            addProperty("id", tx.id)
            addProperty("packId", pack.id)
            addProperty("isSubscription", false)
            add("price", JsonObject().apply { addProperty("amount", pack.amount); addProperty("currency", pack.currencyCode) })
            addProperty("description", pack.title)
            addProperty("platformId", pack.sku)
            addProperty("locale", account.lang ?: b.detectedLang)
            addProperty("paymentPlatformId", if (tx.credited) "web" else "store")
            addProperty("status", tx.status.name.lowercase())
        }
    }

    private fun ping(body: JsonObject) {
        val id = body.long("pay_tx_id")
        val token = body.str("token")
        if (id == null || token.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        val tx = b.transactionList.firstOrNull { it.id == id } ?: throw ApiException(404, 404, "No such transaction")
        if (!tx.credited) {
            tx.status = TxStatus.CREDITED
            tx.creditedBy = "ping"
            tx.purchaseToken = token
        }
    }

    // ---- languages ----

    private fun locales() = JsonObject().apply {
        for (lang in listOf("cs", "de", "ru", "it", "fr", "pl", "ro", "es")) {
            b.translations[lang]?.let { addProperty(lang, gson.toJson(it)) }
        }
    }

    private fun langs(r: RecordedRequest, switch: JsonObject?): JsonObject {
        val account = if (switch != null) user(r) else account(r)
        if (switch != null) {
            val lang = switch.str("lang")
            if (lang.isNullOrEmpty() || lang !in b.availableLangs) throw ApiException(400, 1001, "Fill all required fields")
            account!!.lang = lang
        }
        return JsonObject().apply {
            add("urls", JsonObject().apply {
                add("Support", JsonObject().apply { addProperty("url", "https://misc.${b.baseUrl}/pages/support") })
                add("Community", JsonObject().apply { addProperty("url", "https://misc.${b.baseUrl}/pages/community") })
            })
            add("available_langs", JsonArray().apply { b.availableLangs.forEach { add(it) } })
            addProperty("detected_lang", account?.lang ?: b.detectedLang)
        }
    }

    // ---- misc ----

    private fun heartbeat(r: RecordedRequest) {
        user(r)
        val token = bearer(r)!!
        b.heartbeatMap[token] = (b.heartbeatMap[token] ?: 0) + 1
    }

    private fun pushToken(url: HttpUrl, body: JsonObject) {
        if (body.str("token").isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        b.pushTokenList += PushToken(url.queryParameter("game_id"), body.long("game_user_id"), body.str("provider"), body.str("token"))
    }

    private fun ticket(body: JsonObject) {
        val id = body.str("id")
        if (id.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        b.ticketMap.getOrPut(id) { mutableListOf() }.add(body.str("comment") ?: "")
    }

    private fun event(r: RecordedRequest, body: JsonObject) {
        val name = body.str("event")
        if (name.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        b.eventList += Event(name, body.get("payload")?.takeUnless { it.isJsonNull }, account(r)?.id)
    }

    // ---- inbox socket ----

    private fun inboxSocket(r: RecordedRequest, url: HttpUrl): MockResponse {
        val token = url.queryParameter("token") ?: bearer(r)
        b.inboxTokenList += token
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(b) { b.inboxSockets += webSocket }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                synchronized(b) { b.inboxReceivedList += text }
                // On (re)connect the client says {"isCleanStart": ...}; it gets the inbox page and unread count.
                if (parse(text)?.has("isCleanStart") == true) webSocket.send(JsonObject().apply {
                    addProperty("inboxUrl", "https://misc.${b.baseUrl}/inbox/page")
                    addProperty("countUnread", b.inboxUnread)
                }.toString())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                synchronized(b) { b.inboxSockets -= webSocket }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(b) { b.inboxSockets -= webSocket }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(b) { b.inboxSockets -= webSocket }
            }
        })
    }

    // ---- Twitch (id.twitch.tv / api.twitch.tv) ----

    private fun twitchAuthorize(url: HttpUrl): MockResponse {
        val redirect = url.queryParameter("redirect_uri") ?: return twitchError(400, "missing redirect_uri")
        val code = "code-" + b.newId()
        val target = redirect + (if ('?' in redirect) "&" else "?") + "code=$code" +
            (url.queryParameter("state")?.let { "&state=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")
        return MockResponse().setResponseCode(302).setHeader("Location", target)
    }

    private fun twitchToken(form: Map<String, String>): MockResponse {
        for (field in listOf("client_id", "code", "grant_type")) {
            if (form[field].isNullOrEmpty()) return twitchError(400, "missing $field")
        }
        if (form["grant_type"] != "authorization_code") return twitchError(400, "invalid grant type")
        val token = "tw-" + b.newId() + "-" + form["code"].hashCode().toUInt()
        b.twitchTokens += token
        return json(JsonObject().apply {
            addProperty("access_token", token)
            addProperty("refresh_token", "tw-refresh-$token")
            addProperty("expires_in", 14400)
            add("scope", JsonArray().apply { add("user:edit") })
            addProperty("token_type", "bearer")
        })
    }

    private fun twitchUsers(r: RecordedRequest): MockResponse {
        if (bearer(r) !in b.twitchTokens) return twitchError(401, "invalid access token")
        return json(JsonObject().apply { add("data", JsonArray().apply { add(b.twitchUser.deepCopy()) }) })
    }

    private fun twitchError(status: Int, message: String) = json(JsonObject().apply {
        addProperty("status", status)
        addProperty("message", message)
    }, status)

    // ---- helpers ----

    private fun result(@Suppress("UNUSED_PARAMETER") done: Any?) = json(JsonObject().apply { addProperty("result", 0) })

    private fun json(body: JsonElement, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body)

    private fun text(r: RecordedRequest) = r.body.clone().readUtf8()

    private fun body(r: RecordedRequest): JsonObject = parse(text(r)) ?: JsonObject()

    private fun parse(text: String): JsonObject? =
        runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject

    private fun form(r: RecordedRequest): Map<String, String> = text(r).split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun JsonObject.str(key: String): String? = runCatching { get(key)?.takeUnless { it.isJsonNull }?.asString }.getOrNull()
    private fun JsonObject.long(key: String): Long? = runCatching { get(key)?.takeUnless { it.isJsonNull }?.asLong }.getOrNull()
    private fun JsonObject.bool(key: String): Boolean? = runCatching { get(key)?.takeUnless { it.isJsonNull }?.asBoolean }.getOrNull()

    private fun sha1(s: String) = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        val paymentPage = Regex("(/api/v2)?/payment-sessions/([^/]+)/(window|pay)")
    }
}
