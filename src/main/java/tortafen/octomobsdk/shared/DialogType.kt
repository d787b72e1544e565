/*
 * Names the two dialog styles, basic and fancy.
 */
package tortafen.octomobsdk.shared

enum class DialogType { BASIC, FANCY }
