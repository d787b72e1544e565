/*
 * Describes the device for an analytics payload, which Gson serializes under snake_case keys.
 * Callers create an instance, then call the load methods to copy values from android.os.Build.
 * Other fields, such as tablet, screenRes and installedApps, must be assigned directly.
 */
package tortafen.octomobsdk.features.analytics.entities

import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * screenOrientation and androidSdk default to 0 instead of null, so Gson writes them even when
 * they are never set.
 */
data class Device(

        @SerializedName("is_tablet")
        var tablet: Boolean? = null,

        @SerializedName("screen_res")
        var screenRes: String? = null,

        @SerializedName("board_hardware")
        var boardHardware: String? = null,

        @SerializedName("screen_orient")
        var screenOrientation: Int? = 0,

        @SerializedName("incremental")
        var incremental: String? = null,

        @SerializedName("android_sdk")
        var androidSdk: Int? = 0,

        @SerializedName("manufacture")
        var manufacturer: String? = null,

        @SerializedName("list_apps")
        var installedApps: List<Any?>? = null,

        @SerializedName("serial")
        var serial: String? = null,

        @SerializedName("host")
        var host: String? = null,

        @SerializedName("fingerprint")
        var fingerprint: String? = null,

        @SerializedName("model")
        var model: String? = null,

        @SerializedName("id")
        var id: String? = null,

        @SerializedName("brand")
        var brand: String? = null

) {
    /**
     * Each load method overwrites its field with the current Build value, so repeated calls give
     * the same result.
     */
    fun loadBrand() {
        brand = Build.BRAND
    }

    fun loadFingerprint() {
        fingerprint = Build.FINGERPRINT
    }

    fun loadManufacturer() {
        manufacturer = Build.MANUFACTURER
    }

    fun loadModel() {
        model = Build.MODEL
    }

    fun loadSerial() {
        serial = Build.SERIAL
    }

    /**
     * Labels such as isTablet, manufacture and listApps differ from the property names, so log
     * output does not match the field names exactly.
     */
    override fun toString() =
            "Device(isTablet=$tablet, screenRes=$screenRes, boardHardware=$boardHardware, screenOrient=$screenOrientation, incremental=$incremental" +
                    ", androidSdk=$androidSdk, manufacture=$manufacturer, listApps=$installedApps, serial=$serial, host=$host, fingerprint=$fingerprint" +
                    ", model=$model, id=$id, brand=$brand)"
}
