package tortafen.octomobsdk.features.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.SdkTest
import tortafen.octomobsdk.shared.PrefSession
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushTest : SdkTest() {

    private val appId = "1:1234567890:android:0123456789abcdef"

    @After
    fun dropFirebase() {
        FirebaseApp.clearInstancesForTest()
        FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
    }

    /** What Play services would have handed FirebaseMessaging as the device's token. */
    private fun deviceToken(token: String) {
        val app = RuntimeEnvironment.getApplication()
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile() // no restore: keep the token
        val options = FirebaseOptions.Builder().setApplicationId(appId).setApiKey("k").build()
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            .edit().putString(FirebaseApp.getPersistenceKey("OctoFirebase", options) + "|T|1234567890|*",
                """{"token":"$token","appVersion":"0","timestamp":${System.currentTimeMillis()}}""").commit()
    }

    private fun userTokens() = backend.pushTokens.filter { it.gameUserId == PrefSession.gameUserId }.map { it.token }

    private fun signedInWithPush() {
        backend.updateConfig {
            addProperty("FirebaseApplicationId", appId)
            addProperty("FirebaseApiKey", "AIzaSyA-0123456789abcdefghijklmnopqrstu")
            addProperty("firebaseProjectID", "octo-test")
        }
        deviceToken("token-1")
        registerAsGuest()
        waitUntil("the push token") { userTokens().isNotEmpty() }
    }

    private fun settle(end: Long = System.currentTimeMillis() + 500) = waitUntil("a moment") { System.currentTimeMillis() > end }

    private fun receive(title: String?) = Robolectric.setupService(OctoFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            title?.let { putString("gcm.n.title", it) }
            putString("gcm.n.body", "Your energy is full")
            putString("level", "5")
        }))

    private fun notifications() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun tokenReachesTheBackendAndAMessageShowsANotificationOpeningTheGame() {
        signedInWithPush()
        assertEquals("firebase", backend.pushTokens.last().provider)

        receive("Energy")
        val shown = notifications().single()
        assertEquals("Energy", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals(activity.javaClass.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun theSameTokenIsNotSentAgainInTheSessionButANewOneIs() {
        signedInWithPush()
        val service = Robolectric.setupService(OctoFirebaseMessagingService::class.java)
        service.onNewToken("token-1")
        settle()
        deviceToken("token-2")
        service.onNewToken("token-2")
        waitUntil("the new token") { userTokens().contains("token-2") }
        settle()
        assertEquals(listOf("token-1", "token-2"), userTokens())
    }

    @Test
    fun aNotificationWithoutATitleIsNotShown() {
        register()
        receive(title = null)
        assertTrue(notifications().isEmpty())
    }
}
