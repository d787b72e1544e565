/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and passes token
 * refreshes on to the SDK. onMessageReceived logs the sender and payloads, then builds a
 * notification only from a notification payload, and tapping it relaunches the class of the
 * activity held by TortaFen.instance. onNewToken logs the new token and calls
 * TortaFen.instance.updatePushToken. Both callbacks rely on the shared TortaFen singleton rather
 * than on any state of their own.
 */
package tortafen.octomobsdk.features.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.updatePushToken

class OctoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d("OctoFirebaseMsgService", "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("OctoFirebaseMsgService", "Message data payload: ${remoteMessage.data}")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d("OctoFirebaseMsgService", "Message Notification Body: ${it.body}")

            // A notification payload missing either the title or the body is only logged, and
            // data-only messages never produce a notification.
            if (it.body != null && it.title != null) {
                // Tapping the notification opens the class of the activity currently held by
                // TortaFen, so that activity must be set before a message arrives.
                val intent = Intent(this, TortaFen.instance.activity.javaClass)
                // With CLEAR_TOP, if that activity is already in the task, the activities above it
                // are removed instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or
                // later, and FLAG_ONE_SHOT lets this intent be fired just once.
                val pendingIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

                val channelId = getString(R.string.default_notification_channel_id)
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(TortaFen.instance.activity.applicationInfo.icon)
                        .setContentTitle(it.title)
                        .setContentText(it.body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Recreating a channel with an id that already exists does not reset settings
                    // the user changed, so this can run on every message.
                    val channel = NotificationChannel(channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT)
                    notificationManager.createNotificationChannel(channel)
                }

                // The fixed id 0 means each new notification replaces the one shown before it
                // instead of stacking.
                notificationManager.notify(0, notificationBuilder.build())
            }
        }
    }

    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        Log.d("OctoFirebaseMsgService", "Refreshed token: $token")

        // Send the refreshed token to the server.
        Log.d("OctoFirebaseMsgService", "sendRegistrationTokenToServer($token)")
        // The token string is not passed along, since updatePushToken takes no argument.
        TortaFen.instance.updatePushToken()
    }
}
