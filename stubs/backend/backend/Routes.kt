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

internal class Routes(private val backend: Backend) : Dispatcher() {

    private val gson = Gson()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = ("https://localhost" + (request.path ?: "/")).toHttpUrl()
        return try {
            synchronized(backend) {
                backend.callList += Call(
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

    private fun route(request: RecordedRequest, url: HttpUrl): MockResponse {
        val path = url.encodedPath
        val post = request.method == "POST"
        val api = path.removePrefix("/api/v2")
        paymentPage.matchEntire(path)?.let { match ->
            val id = match.groupValues[2]
            return when {
                match.groupValues[3] == "window" -> html(windowOf(id))
                post -> html(paid(id, url.queryParameter("packId")))
                else -> throw ApiException(404, 404, "Not found: ${request.method} $path")
            }
        }
        return when {
            path == "/inbox" && request.getHeader("Upgrade").equals("websocket", true) -> inboxSocket(request, url)
            path == "/inbox/page" -> html(Defaults.page("Inbox", "<p id=\"unread\">${backend.inboxUnread} unread</p>"))
            path.startsWith("/pages/") -> html(Defaults.page(path.removePrefix("/pages/"), "<p>${path.removePrefix("/pages/")}</p>"))
            path == "/oauth2/authorize" -> twitchAuthorize(url)
            path == "/oauth2/token" && post -> twitchToken(form(request))
            path == "/helix/users" -> twitchUsers(request)
            path == api -> throw ApiException(404, 404, "Not found: $path")
            // misc host
            api == "/locales" -> json(locales())
            api == "/push-tokens" && post -> result(pushToken(url, body(request)))
            api == "/tickets" && post -> result(ticket(body(request)))
            api == "/events" && post -> result(event(request, body(request)))
            api == "/devices" && post -> result(backend.deviceList.add(body(request)))
            // core host
            api == "/langs" -> json(langs(request, if (post) body(request) else null))
            api == "/heartbeat" && post -> result(heartbeat(request))
            api == "/session" -> json(backend.config.deepCopy())
            api == "/game-sessions" && post -> json(gameData(user(request)))
            api == "/game-servers/switch" && post -> json(switchServer(user(request), body(request)))
            api == "/game-servers/switch-external" && post -> json(switchServer(user(request), body(request)))
            api == "/game-servers/window" -> html(serverWindow(url.queryParameter("session_key")))
            api == "/payment-sessions" && post -> json(paymentSession(request, body(request)))
            api == "/transactions" && post -> json(transaction(user(request), body(request)))
            api == "/transactions/ping" && post -> result(ping(body(request)))
            // auth host
            api == "/guest" && post -> json(authResponse(backend.newAccount(null, null, true)))
            api == "/register" && post -> json(authResponse(register(request, body(request))))
            api.startsWith("/social/") && post -> json(authResponse(social(request, api.removePrefix("/social/").lowercase(), body(request))))
            else -> throw ApiException(404, 404, "Not found: ${request.method} $path")
        }
    }

    // ---- auth ----

    private fun register(request: RecordedRequest, body: JsonObject): Account {
        val email = body.str("email")?.trim()
        val password = body.str("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        val existing = backend.accountList.firstOrNull { it.email.equals(email, true) }
        if (body.bool("force") != true) {
            if (existing == null || existing.password != password) throw ApiException(400, 1220, "Wrong e-mail or password")
            return existing
        }
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiException(400, 1213, "Invalid email address")
        if (password.length !in 6..20) throw ApiException(400, 1211, "Incorrect password length")
        if (password.any { it !in '!'..'~' }) throw ApiException(400, 1212, "Unexpected password characters")
        if (existing != null) throw ApiException(400, 1201, "Such account already exists")
        // A guest who creates an account keeps the account (and so the progress).
        val current = account(request)
        if (current != null && current.guest) {
            return current.apply { this.email = email; this.password = password; guest = false }
        }
        return backend.newAccount(email, password, false)
    }

    private fun social(request: RecordedRequest, domain: String, body: JsonObject): Account {
        val externalId = body.str("external_id")
        if (externalId.isNullOrEmpty() || domain.isEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        backend.accountList.firstOrNull { it.providers[domain] == externalId }?.let { return it }
        val current = account(request)
        val account = if (current != null && current.guest) current.apply { guest = false } else backend.newAccount(null, null, false)
        account.providers[domain] = externalId
        return account
    }

    private fun authResponse(account: Account) = JsonObject().apply {
        val token = backend.issueToken(account)
        addProperty("auth_token", token)
        addProperty("exp", System.currentTimeMillis() / 1000 + 30 * 24 * 3600)
        addProperty("refresh_token", "refresh-$token")
        addProperty("unique_user_id", account.uniqueUserId)
        add("inbox", JsonObject().apply { addProperty("token", "inbox-$token") })
    }

    /** The signed-in user, or null. */
    private fun account(request: RecordedRequest): Account? = backend.tokenMap[bearer(request)]

    /** The signed-in user; 401 / 1225 without a valid session token. */
    private fun user(request: RecordedRequest): Account =
        account(request) ?: throw ApiException(401, 1225, "Session expired")

    private fun bearer(request: RecordedRequest): String? = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()

    // ---- game sessions and servers ----

    private fun gameData(account: Account) = JsonObject().apply {
        val server = backend.servers.firstOrNull { it.id == account.serverId } ?: backend.servers.first().also { account.serverId = it.id }
        val key = "sk-" + backend.newId() + "-" + account.id
        backend.sessionKeys[key] = account
        addProperty("sig", sha1("${backend.gameId}:${account.guid}:$key"))
        addProperty("game_id", backend.gameId)
        add("game_server", JsonObject().apply { addProperty("external_id", server.externalId); addProperty("id", server.id) })
        add("game_user", JsonObject().apply { addProperty("guid", account.guid); addProperty("id", account.id) })
        addProperty("session_key", key)
        addProperty("is_adult", true)
        addProperty("ts", System.currentTimeMillis() / 1000)
        addProperty("src", backend.htmlGameUrl)
        addProperty("lang", account.lang)
    }

    private fun switchServer(account: Account, body: JsonObject): JsonObject {
        val server = if (body.has("externalServerId")) backend.servers.firstOrNull { it.externalId == body.str("externalServerId") }
        else backend.servers.firstOrNull { it.id == body.long("serverId") }
        account.serverId = (server ?: throw ApiException(404, 404, "No such server")).id
        return gameData(account)
    }

    private fun serverWindow(sessionKey: String?): String {
        val account = backend.sessionKeys[sessionKey] ?: throw ApiException(401, 1225, "Session expired")
        return Defaults.serverWindow(backend.servers, account.serverId)
    }

    // ---- payments ----

    private fun paymentSession(request: RecordedRequest, body: JsonObject): JsonObject {
        val account = user(request)
        val options = body.get("options")?.takeIf { it.isJsonObject }?.asJsonObject
        val sku = options?.str("externalPackId")
        val session = PaymentSession("ps-" + backend.newId(), account, body.long("gameServerId") ?: account.serverId, sku, options?.get("transit"))
        backend.paymentSessionMap[session.id] = session
        return JsonObject().apply {
            addProperty("id", session.id)
            addProperty("html", Defaults.paymentWindow(session.id, backend.packs))
            add("selectedPack", JsonObject().apply {
                addProperty("id", backend.packs.firstOrNull { it.sku == sku }?.id ?: 0)
                add("extra", session.transit)
            })
        }
    }

    private fun windowOf(sessionId: String): String {
        if (sessionId !in backend.paymentSessionMap) throw ApiException(404, 404, "No such payment session")
        return Defaults.paymentWindow(sessionId, backend.packs)
    }

    private fun paid(sessionId: String, packId: String?): String {
        val payment = backend.webPay(sessionId, packId?.toIntOrNull() ?: throw ApiException(400, 1001, "Fill all required fields"))
        return Defaults.paidPage(backend.packs.first { it.id == payment.packId })
    }

    private fun transaction(account: Account, body: JsonObject): JsonObject {
        val packId = body.long("packId") ?: throw ApiException(400, 1001, "Fill all required fields")
        val pack = backend.packs.firstOrNull { it.id.toLong() == packId } ?: throw ApiException(404, 404, "No such pack")
        val tx = Transaction(5000 + backend.newId(), account, pack, body.bool("test") == true)
        // A pack already paid on the payment page is credited at once, the rest waits for the store ping.
        backend.webPaymentList.firstOrNull { !it.used && it.account == account && it.packId == pack.id }?.let {
            it.used = true
            tx.status = TxStatus.CREDITED
            tx.creditedBy = "web"
        }
        backend.transactionList += tx
        return JsonObject().apply {
            addProperty("id", tx.id)
            addProperty("packId", pack.id)
            addProperty("isSubscription", false)
            add("price", JsonObject().apply { addProperty("amount", pack.amount); addProperty("currency", pack.currencyCode) })
            addProperty("description", pack.title)
            addProperty("platformId", pack.sku)
            addProperty("locale", account.lang ?: backend.detectedLang)
            addProperty("paymentPlatformId", if (tx.credited) "web" else "store")
            addProperty("status", tx.status.name.lowercase())
        }
    }

    private fun ping(body: JsonObject) {
        val id = body.long("pay_tx_id")
        val token = body.str("token")
        if (id == null || token.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        val tx = backend.transactionList.firstOrNull { it.id == id } ?: throw ApiException(404, 404, "No such transaction")
        if (!tx.credited) {
            tx.status = TxStatus.CREDITED
            tx.creditedBy = "ping"
            tx.purchaseToken = token
        }
    }

    // ---- languages ----

    private fun locales() = JsonObject().apply {
        for (lang in listOf("cs", "de", "ru", "it", "fr", "pl", "ro", "es")) {
            backend.translations[lang]?.let { addProperty(lang, gson.toJson(it)) }
        }
    }

    private fun langs(request: RecordedRequest, switch: JsonObject?): JsonObject {
        val account = if (switch != null) user(request) else account(request)
        if (switch != null) {
            val lang = switch.str("lang")
            if (lang.isNullOrEmpty() || lang !in backend.availableLangs) throw ApiException(400, 1001, "Fill all required fields")
            account!!.lang = lang
        }
        return JsonObject().apply {
            add("urls", JsonObject().apply {
                add("Support", JsonObject().apply { addProperty("url", "https://misc.${backend.baseUrl}/pages/support") })
                add("Community", JsonObject().apply { addProperty("url", "https://misc.${backend.baseUrl}/pages/community") })
            })
            add("available_langs", JsonArray().apply { backend.availableLangs.forEach { add(it) } })
            addProperty("detected_lang", account?.lang ?: backend.detectedLang)
        }
    }

    // ---- misc ----

    private fun heartbeat(request: RecordedRequest) {
        user(request)
        val token = bearer(request)!!
        backend.heartbeatMap[token] = (backend.heartbeatMap[token] ?: 0) + 1
    }

    private fun pushToken(url: HttpUrl, body: JsonObject) {
        if (body.str("token").isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        backend.pushTokenList += PushToken(url.queryParameter("game_id"), body.long("game_user_id"), body.str("provider"), body.str("token"))
    }

    private fun ticket(body: JsonObject) {
        val id = body.str("id")
        if (id.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        backend.ticketMap.getOrPut(id) { mutableListOf() }.add(body.str("comment") ?: "")
    }

    private fun event(request: RecordedRequest, body: JsonObject) {
        val name = body.str("event")
        if (name.isNullOrEmpty()) throw ApiException(400, 1001, "Fill all required fields")
        backend.eventList += Event(name, body.get("payload")?.takeUnless { it.isJsonNull }, account(request)?.id)
    }

    // ---- inbox socket ----

    private fun inboxSocket(request: RecordedRequest, url: HttpUrl): MockResponse {
        val token = url.queryParameter("token") ?: bearer(request)
        backend.inboxTokenList += token
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(backend) { backend.inboxSockets += webSocket }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                synchronized(backend) { backend.inboxReceivedList += text }
                // On (re)connect the client says {"isCleanStart": ...}; it gets the inbox page and unread count.
                if (parse(text)?.has("isCleanStart") == true) webSocket.send(JsonObject().apply {
                    addProperty("inboxUrl", "https://misc.${backend.baseUrl}/inbox/page")
                    addProperty("countUnread", backend.inboxUnread)
                }.toString())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                synchronized(backend) { backend.inboxSockets -= webSocket }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                synchronized(backend) { backend.inboxSockets -= webSocket }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(backend) { backend.inboxSockets -= webSocket }
            }
        })
    }

    // ---- Twitch (id.twitch.tv / api.twitch.tv) ----

    private fun twitchAuthorize(url: HttpUrl): MockResponse {
        // Unlike Twitch, which shows a consent page and requires client_id, response_type and
        // scope, this stub redirects at once with a fresh code and checks only that redirect_uri
        // is present.
        val redirect = url.queryParameter("redirect_uri") ?: return twitchError(400, "missing redirect_uri")
        val code = "code-" + backend.newId()
        val target = redirect + (if ('?' in redirect) "&" else "?") + "code=$code" +
            (url.queryParameter("state")?.let { "&state=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")
        return MockResponse().setResponseCode(302).setHeader("Location", target)
    }

    private fun twitchToken(form: Map<String, String>): MockResponse {
        // Twitch also requires client_secret and redirect_uri for the authorization_code grant.
        // This stub checks neither, and it does not check whether the code came from the authorize
        // route.
        for (field in listOf("client_id", "code", "grant_type")) {
            if (form[field].isNullOrEmpty()) return twitchError(400, "missing $field")
        }
        if (form["grant_type"] != "authorization_code") return twitchError(400, "invalid grant type")
        val token = "tw-" + backend.newId() + "-" + form["code"].hashCode().toUInt()
        backend.twitchTokens += token
        return json(JsonObject().apply {
            addProperty("access_token", token)
            addProperty("refresh_token", "tw-refresh-$token")
            addProperty("expires_in", 14400)
            add("scope", JsonArray().apply { add("user:edit") })
            addProperty("token_type", "bearer")
        })
    }

    private fun twitchUsers(request: RecordedRequest): MockResponse {
        // Twitch's Helix API also requires a Client-Id header. This stub checks only the bearer
        // token. Unlike Helix, it ignores any id or login query filters and returns the one
        // configured user.
        if (bearer(request) !in backend.twitchTokens) return twitchError(401, "invalid access token")
        return json(JsonObject().apply { add("data", JsonArray().apply { add(backend.twitchUser.deepCopy()) }) })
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

    private fun text(request: RecordedRequest) = request.body.clone().readUtf8()

    private fun body(request: RecordedRequest): JsonObject = parse(text(request)) ?: JsonObject()

    private fun parse(text: String): JsonObject? =
        runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject

    private fun form(request: RecordedRequest): Map<String, String> = text(request).split('&').filter { '=' in it }.associate {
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
