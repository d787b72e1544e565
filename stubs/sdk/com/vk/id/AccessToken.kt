// Stand-in for com.vk.id.AccessToken (VK ID SDK, not served by Maven Central).
package com.vk.id

class AccessToken(val token: String?, val userID: Long, val userData: VKIDUser?)
