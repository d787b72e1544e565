package app.ui

import org.json.JSONObject

/**
 * The text as a JSON object, or null when it is not one.
 */
fun String.parseString(): JSONObject? = try {
    // Valid JSON that is not an object, such as "[1]", also gives null.
    JSONObject(this)
} catch (e: Exception) {
    null
}

/**
 * The string under key; default when the key is missing or JSON null.
 */
fun JSONObject.getStringValueOrNull(key: String, default: String): String =
    if (isNull(key)) default else optString(key, default)
