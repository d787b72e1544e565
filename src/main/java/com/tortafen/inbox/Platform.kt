package com.tortafen.inbox

/**
 * The platform the inbox client runs on.
 */
enum class Platform {
    ANDROID
}

fun getPlatform(): Platform = Platform.ANDROID
