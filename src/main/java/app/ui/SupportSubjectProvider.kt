package app.ui

import android.content.Context

/**
 * Subject of a new support request: the game's name and the platform, e.g. "My Game - Android".
 */
object SupportSubjectProvider {
    @JvmStatic
    fun getSubject(context: Context): String {
        // The label comes from the application's manifest, so it follows the device's locale when
        // the label is a resource.
        return "${context.applicationInfo.loadLabel(context.packageManager)} - Android"
    }
}
