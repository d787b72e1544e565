/*
 * Carries an arbitrary billing payload, optionally under a key. Each secondary constructor, from a
 * string, a map or a JSONObject, leaves key null, so data then returns value unchanged. Equality
 * and hashing use key and value, never data.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.Gson
import com.google.gson.ToNumberPolicy
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.util.HashMap

data class BillingTransitData(
    @SerializedName("key")
    var key: String? = null,
    @SerializedName("value")
    var value: Any,
) {
    // Reads as the value wrapped under the key when a key is set; the stored field is only written
    var data: Any? = null
        get() {
            val key = key
            return if (key != null) {
                mapOf(key to value)
            } else {
                value
            }
        }

    /**
     * A string is wrapped as a one-entry map under billing_data, so "abc" gives value
     * {billing_data=abc}.
     */
    constructor(value: String) : this(
        key = null,
        value = mapOf("billing_data" to value)
    )

    constructor(value: Map<String, Any?>) : this(
        key = null,
        value = value
    )

    constructor(json: JSONObject) : this(
        key = null,
        value = Gson().newBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(json.toString(), HashMap::class.java)
    )

    override fun toString(): String =
        "BillingTransitData(key=$key, value=$value)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingTransitData) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + value.hashCode()
        return result
    }
}
