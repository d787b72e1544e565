/*
 * Sign-in states; PrefSession starts at NONE, and a guest account sets GUEST.
 */
package tortafen.octomobsdk.shared

enum class LoginState { NONE, GUEST, AUTHORIZED }
