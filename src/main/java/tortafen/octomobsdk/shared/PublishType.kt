/*
 * Stores the game can ship through. STANDALONE and APPBAZAR also make PayConfirmRequest choose web
 * payment.
 */
package tortafen.octomobsdk.shared

enum class PublishType { GOOGLE, HUAWEI, XIAOMI, RUSTORE, SAMSUNG, STANDALONE, APPBAZAR }
