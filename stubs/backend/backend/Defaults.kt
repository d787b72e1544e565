// Stand-in for the SDK's backend (core./auth./misc. hosts) and the Twitch OAuth endpoints, for tests and the
// example: the starting game config, translations and the HTML pages it serves.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal object Defaults {

    /** The AuthDataResponse the game starts with: Facebook, Google and VK log-in keys, no Firebase, no update, every button shown. */
    fun config(base: String): JsonObject = JsonObject().apply {
        for (key in listOf(
            "FirebaseDatabaseUrl", "FirebaseApplicationId", "FirebaseClientTokenId", "firebaseProjectID",
            "FirebaseApiKey", "FirebaseStorageBucket", "authAppIdFb",
            "authAppIdGoogle", "authAppIdGooglePlay", "authAppIdVk", "authAppIdHuawei", "googleBillingLicenseKey",
            "amplitudeToken", "appsflyerToken", "myTrackerTokenSDK", "mixpanelToken", "devToDevAppID",
            "devToDevSecretKey", "xiaomi_webhook_url"
        )) addProperty(key, "")
        addProperty("facebookKey", "1234567890")
        addProperty("googleOAuthWebId", "octomob-web.apps.googleusercontent.com")
        addProperty("vkKey", "51234")
        addProperty("showFBLoginButton", true)
        addProperty("showGoogleLoginButton", true)
        addProperty("showGooglePlayLoginButton", true)
        addProperty("showHWLoginButton", false)
        addProperty("showVKLoginButton", true)
        addProperty("passwordRestoreURL", "https://auth.$base/pages/password-restore")
        addProperty("agreementURL", "https://misc.$base/pages/agreement")
        addProperty("supportURL", "https://misc.$base/pages/support")
        addProperty("communityURL", "https://misc.$base/pages/community")
        addProperty("isAutoGuestAllowed", true)
        addProperty("allowBackButtonForWebView", true)
        addProperty("enable_login_callback", false)
        addProperty("useNativePayments", false)
        add("updater", JsonObject().apply {
            addProperty("min_allowed_build", 0)
            addProperty("current_build", 0)
            addProperty("current_version", "1.0")
            addProperty("url", "https://misc.$base/pages/download")
        })
        add("fuck_gp", JsonObject().apply {
            addProperty("show_proceed_button", true)
            addProperty("pay_error_fallback_url", "https://misc.$base/pages/pay-error")
            add("pre_order_popup_urls", JsonArray())
            addProperty("is_full_screen", false)
        })
        add("actions_menu", JsonObject().apply {
            for (button in listOf("server", "exit", "auth", "community", "support", "buy")) addProperty("show_bt_$button", true)
            addProperty("bg_color", "#66000000")
            addProperty("show_floating_button", false)
            add("supportKeys", JsonObject().apply {
                addProperty("useAuthToken4SupportLinks", true)
                addProperty("useAuthToken4CommunityLinks", true)
            })
        })
        add("zendesk", JsonObject().apply {
            addProperty("zendeskUrl", "https://support.$base")
            addProperty("clientId", "mobile_sdk_client")
            addProperty("appId", "zendesk-app-1")
        })
        add("inbox", JsonObject().apply { addProperty("url", "wss://misc.$base/inbox") })
        add("rustore", JsonObject().apply {
            addProperty("applicationId", "")
            addProperty("deepLinkScheme", "octoscheme")
        })
    }

    /** English key -> translation, per language. */
    fun translations(): MutableMap<String, MutableMap<String, String>> = linkedMapOf(
        "de" to linkedMapOf(
            "Log in" to "Anmelden",
            "Account login" to "Konto-Anmeldung",
            "Account" to "Konto",
            "Create account" to "Konto erstellen",
            "Log out" to "Abmelden",
            "Sign in as a guest" to "Als Gast anmelden",
            "Yes" to "Ja",
            "No" to "Nein",
            "OK" to "OK",
            "Error" to "Fehler",
            "Oops! Check email address or password." to "Hoppla! Prüfe E-Mail-Adresse oder Passwort.",
            "Such account already exists." to "Dieses Konto existiert bereits.",
            "Invalid email address." to "Ungültige E-Mail-Adresse.",
            "Server selection" to "Serverauswahl",
            "Support" to "Support",
            "Community" to "Community",
            "Inbox" to "Posteingang",
            "Add funds" to "Guthaben aufladen",
            "Quit game" to "Spiel beenden",
            "A new version is available" to "Eine neue Version ist verfügbar",
            "Download the new version %s?" to "Die neue Version %s herunterladen?"
        ),
        "ru" to linkedMapOf(
            "Log in" to "Войти",
            "Account login" to "Вход в аккаунт",
            "Account" to "Аккаунт",
            "Create account" to "Создать аккаунт",
            "Log out" to "Выйти",
            "Sign in as a guest" to "Войти как гость",
            "Yes" to "Да",
            "No" to "Нет",
            "OK" to "ОК",
            "Error" to "Ошибка",
            "Oops! Check email address or password." to "Упс! Проверьте адрес e-mail или пароль.",
            "Such account already exists." to "Такой аккаунт уже существует.",
            "Invalid email address." to "Неверный адрес e-mail.",
            "Server selection" to "Выбор сервера",
            "Support" to "Поддержка",
            "Community" to "Сообщество",
            "Inbox" to "Входящие",
            "Add funds" to "Пополнить счёт",
            "Quit game" to "Выйти из игры",
            "A new version is available" to "Доступна новая версия",
            "Download the new version %s?" to "Скачать новую версию %s?"
        )
    )

    fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head>" +
            "<body><h1>${esc(title)}</h1>$body</body></html>"

    /** The server choice page: one `server://<id>` link per server. */
    fun serverWindow(servers: List<GameServer>, currentId: Long) = page("Servers", servers.joinToString("", "<ul>", "</ul>") {
        "<li><a id=\"server-${it.id}\" href=\"server://${it.id}\">${esc(it.name)}</a>" +
            (if (it.id == currentId) " (current)" else "") + "</li>"
    })

    /** The payment page: per pack a `buy://<sku>/<packId>` link and a pay button (POST .../pay?packId=N). */
    fun paymentWindow(sessionId: String, packs: List<Pack>) = page("Add funds", packs.joinToString("", "<ul>", "</ul>") {
        "<li><a id=\"buy-${it.id}\" href=\"buy://${it.sku}/${it.id}\">${esc(it.title)} - ${it.amount} ${it.currency}</a>" +
            "<form method=\"post\" action=\"/payment-sessions/$sessionId/pay?packId=${it.id}\">" +
            "<button id=\"pay-${it.id}\" type=\"submit\">Pay</button></form></li>"
    })

    /** Shown after a web payment: goes on to the pack's `buy://` link, which the SDK's web view handles. */
    fun paidPage(pack: Pack) = page("Paid", "<a id=\"continue\" href=\"buy://${pack.sku}/${pack.id}\">Continue</a>" +
        "<script>location.href='buy://${pack.sku}/${pack.id}';</script>")

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
