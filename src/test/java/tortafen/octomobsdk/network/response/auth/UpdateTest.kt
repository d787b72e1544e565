/*
 * Checks the update prompt after a guest signs in: the backend config advertises build 7 (version
 * 2.0) against installed build 0, and the minimum allowed build decides whether the prompt is
 * optional or critical. Each test gets the dialog through updateDialog, answers it, then checks
 * the result.
 */
package tortafen.octomobsdk.network.response.auth

import dialog.ConfirmDialog
import login.answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateTest : SdkTest() {

    /** Build 7 (version 2.0) is out, builds below [minBuild] may no longer run; the installed build is 0. */
    private fun updateDialog(minBuild: Int): ConfirmDialog {
        backend.updateConfig {
            // This edits the updater object inside the backend's config in place, so its url keeps
            // the default download page that the optional test expects to see opened.
            getAsJsonObject("updater").run {
                addProperty("current_build", 7)
                addProperty("current_version", "2.0")
                addProperty("min_allowed_build", minBuild)
            }
        }
        registerAsGuest()
        advance(Duration.ofSeconds(3))
        waitUntil("the update dialog") { shown<ConfirmDialog>("Update")?.dialog != null }
        return shown("Update")!!
    }

    @Test
    fun optionalUpdateOffersTheVersionAndOpensItsUrl() {
        val dialog = updateDialog(0)
        assertEquals("Download the new version 2.0?", dialog.message)
        assertFalse(dialog.isCancelable)
        answer("Update", yes = true)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://misc.${backend.baseUrl}/pages/download", opened.dataString)
    }

    @Test
    fun criticalUpdateClosesTheGameWhenDeclined() {
        // Build 0 is below the minimum of 7, so the critical wording is expected.
        val dialog = updateDialog(7)
        assertEquals("The current version is no longer supported. Please install the update. Download now?", dialog.message)
        answer("Update", yes = false)
        assertTrue(activity.isFinishing)
    }
}
