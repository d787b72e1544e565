/*
 * Pairs a language code with its flag drawable, or null when none.
 */
package app.lang

import androidx.annotation.DrawableRes

internal data class Language(val countryCode: String, @DrawableRes val icon: Int?)
