package app.session

import android.content.Context
import android.net.ConnectivityManager
import tortafen.octomobsdk.TortaFen

/**
 * Tells onResult whether the device is online before a dialog that needs the backend opens.
 */
fun checkInternet(onResult: (Boolean) -> Unit) {
    // onResult is called at once, on the caller's thread. No network at all counts as offline.
    val connectivity = TortaFen.getInstance().application
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    onResult(connectivity.activeNetworkInfo?.isConnected == true)
}
