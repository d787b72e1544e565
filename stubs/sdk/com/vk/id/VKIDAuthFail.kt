// Stand-in for com.vk.id.VKIDAuthFail (VK ID SDK, not served by Maven Central).
package com.vk.id

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)
}
