// Stand-in for com.vk.id.VKIDUser (VK ID SDK, not served by Maven Central).
package com.vk.id

class VKIDUser(val firstName: String, val lastName: String, val photo200: String? = null, val email: String? = null)
