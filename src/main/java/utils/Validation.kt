package utils

import android.util.Patterns
import java.util.regex.Pattern

/** An e-mail address as the account dialog accepts it. */
val RE_EMAIL: Pattern = Patterns.EMAIL_ADDRESS

/** A password the backend accepts: 6-20 printable ASCII characters, no spaces (ApiError 1211/1212). */
val RE_PASSWORD: Pattern = Pattern.compile("^[\\x21-\\x7E]{6,20}$")
