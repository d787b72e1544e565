/*
 * Holds social-login profile fields for an analytics payload, which Gson serializes under
 * snake_case keys. Every field starts null, so unset values are left out of the JSON.
 */
package tortafen.octomobsdk.features.analytics.entities

import com.google.gson.annotations.SerializedName

data class Social(
        @SerializedName("access_token")
        var accessToken: String? = null,

        @SerializedName("birthday")
        var birthday: String? = null,

        @SerializedName("age_range")
        var ageRange: String? = null,

        @SerializedName("gender")
        var gender: String? = null,

        @SerializedName("name")
        var name: String? = null,

        @SerializedName("nickname")
        var nickname: String? = null,

        @SerializedName("id")
        var id: String? = null,

        @SerializedName("first_name")
        var firstName: String? = null,

        @SerializedName("platform")
        var platform: String? = null,

        @SerializedName("email")
        var email: String? = null,

        @SerializedName("age")
        var age: String? = null
) {

    /**
     * Clearing sets an empty string rather than null, so Gson still writes the age key with an
     * empty value. The same holds for ageRange and birthday below.
     */
    fun clearAge() {
        age = ""
    }

    fun clearAgeRange() {
        ageRange = ""
    }

    fun clearBirthday() {
        birthday = ""
    }

    override fun toString() =
            "Social(accessToken=$accessToken, birthday=$birthday, ageRange=$ageRange, gender=$gender, name=$name, nickname=$nickname, id=$id" +
                    ", firstName=$firstName, platform=$platform, email=$email, age=$age)"
}
