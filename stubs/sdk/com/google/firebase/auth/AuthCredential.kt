// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication, not served by Maven Central).
package com.google.firebase.auth

open class AuthCredential internal constructor(val provider: String, val token: String?)
