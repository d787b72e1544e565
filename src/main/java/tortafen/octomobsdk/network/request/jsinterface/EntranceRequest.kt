/*
 * Gson request body holding one optional nickname, written under the "nickname" key and null by
 * default.
 */
package tortafen.octomobsdk.network.request.jsinterface

import com.google.gson.annotations.SerializedName

data class EntranceRequest(


    @SerializedName("nickname")
    private val nickname: String? = null


) {
    override fun toString(): String {
        return "EntranceRequest(nickname=$nickname)"
    }
}
