/*
 * Checks that translations and the game's language list arrive after registering. Also checks that
 * Strings.translate prefers the chosen language (PrefGame.lang) to the detected one. Tests change
 * the JVM default locale, and it is put back after each test.
 */
package app.session

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SdkTest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefUser
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalesTest : SdkTest() {

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val deviceLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(deviceLocale)

    @Test
    fun translationsAndLanguagesArriveOnRegister() {
        Locale.setDefault(Locale.GERMANY)
        backend.detectedLang = "de"
        register()
        waitUntil("translations") { PrefLocales.translations != null }
        assertEquals("Anmelden", Strings.translate("Log in"))
        // A text with no translation comes back unchanged.
        assertEquals("Not a known text", Strings.translate("Not a known text"))

        // The list is fetched with the translations' refresh, at the latest by the update check 3 s after the config.
        waitUntil("the session config") { !PrefUser.facebookKey.isNullOrBlank() }
        // Moves the clock 4 s so the update check, due 3 s after the config, runs and fetches the
        // language list.
        advance(Duration.ofSeconds(4))
        waitUntil("the language list") { PrefGame.languages.isNotEmpty() }
        assertEquals(backend.availableLangs.toSet(), PrefGame.languages.toSet())
    }

    @Test
    fun chosenLanguageWinsOverDetectedAndDevice() {
        register()
        waitUntil("the session config") { !PrefUser.facebookKey.isNullOrBlank() }
        advance(Duration.ofSeconds(4))
        waitUntil("translations and languages") { PrefLocales.translations != null && PrefGame.languages.isNotEmpty() }
        PrefGame.detectedLang = "de"
        PrefGame.lang = "ru"
        assertEquals("Войти", Strings.translate("Log in"))
        // An empty choice falls back to the detected "de", so the German text returns.
        PrefGame.lang = ""
        assertEquals("Anmelden", Strings.translate("Log in"))
    }
}
