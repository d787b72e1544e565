/*
 * Answers one numeric code with one text value, read at call time from build constants, settings,
 * locale, time zone, network interfaces, memory, the data partition or the display. Unlisted codes
 * give an empty string. Each helper reads its source afresh and nothing is cached, so codes that
 * share a helper can see different moments.
 */
package device

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.sqrt

/**
 * Device details for the support report, one per code (the labels are those SupportTicketSender
 * prints). A detail that cannot be read may throw; the report then falls back to a fixed text.
 */
internal object DeviceInfo {

    fun query(context: Context, code: Int): String = when (code) {
        2 -> "Android"
        3 -> Build.VERSION.SDK_INT.toString()
        4 -> Build.VERSION.RELEASE
        5 -> androidId(context)
        6 -> Build.DEVICE
        // Hashes the Android id bytes into a name-based UUID, so the same id always yields the
        // same UUID.
        7 -> UUID.nameUUIDFromBytes(androidId(context).toByteArray()).toString()
        8 -> Build.MANUFACTURER
        11 -> Locale.getDefault().language
        12 -> TimeZone.getDefault().id
        13 -> context.resources.configuration.locale.country
        14 -> Calendar.getInstance().get(Calendar.YEAR).toString()
        15 -> dateTime(TimeZone.getDefault())
        16 -> dateTime(TimeZone.getTimeZone("GMT"))
        17 -> "${Build.MANUFACTURER} ${Build.MODEL}"
        18 -> Runtime.getRuntime().availableProcessors().toString()
        20 -> if (network(context)?.isConnected == true) "Connected" else "Not connected"
        21 -> network(context)?.typeName ?: "None"
        22 -> ipAddress { it is Inet4Address }
        23 -> ipAddress { it is Inet6Address }
        24 -> macAddress()
        26 -> megabytes(memory(context).totalMem)
        27 -> megabytes(memory(context).availMem)
        // Used memory is total minus available: 4 GiB total with 1.5 GiB free prints 2560 MB.
        28 -> megabytes(memory(context).let { it.totalMem - it.availMem })
        29 -> megabytes(disk().totalBytes)
        30 -> megabytes(disk().availableBytes)
        31 -> megabytes(disk().let { it.totalBytes - it.availableBytes })
        35 -> inches(context)
        else -> ""
    }

    private fun androidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private fun dateTime(zone: TimeZone): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = zone }.format(Date())

    /**
     * activeNetworkInfo can be null, which codes 20 and 21 turn into Not connected and None.
     */
    @Suppress("DEPRECATION")
    private fun network(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /**
     * Walks every interface's addresses in enumeration order and returns the first non-loopback
     * address of the wanted family, or an empty string. A null enumeration counts as no
     * interfaces.
     */
    private fun ipAddress(kind: (java.net.InetAddress) -> Boolean): String =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && kind(it) }
            ?.hostAddress ?: ""

    /**
     * Only the interface named wlan0, in any case, counts. Each byte prints as two uppercase hex
     * digits, so -1 shows as FF. No such interface, or no hardware address, gives an empty string.
     */
    private fun macAddress(): String =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .firstOrNull { it.name.equals("wlan0", true) }
            ?.hardwareAddress
            ?.joinToString(":") { String.format("%02X", it) } ?: ""

    private fun memory(context: Context) = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    private fun disk() = StatFs(Environment.getDataDirectory().path)

    /**
     * Integer division gives whole mebibytes: 3,221,225,472 bytes gives 3072 MB, and less than
     * 1,048,576 bytes gives 0 MB.
     */
    private fun megabytes(bytes: Long) = "${bytes / (1024 * 1024)} MB"

    private fun inches(context: Context): String {
        val metrics = context.resources.displayMetrics
        // Pixels over dots per inch give inches per side. For example, 1080 px and 2340 px at 400
        // dpi are 2.7 and 5.85, a diagonal of about 6.44, printed as 6.4.
        val width = metrics.widthPixels / metrics.xdpi
        val height = metrics.heightPixels / metrics.ydpi
        return String.format(Locale.US, "%.1f", sqrt(width * width + height * height))
    }
}
