package de.fenrevia.funke_newsapp.data.api.postmodel

/**
 * The credentials sent to the login endpoint, as a JSON body or as form fields. The app id goes
 * along only when appendAppId is set.
 */
data class LoginPostModel(
    val username: String,
    val password: String,
    val appendAppId: Boolean,
    val appId: String
) {
    fun toMap(): Map<String, String> {
        val fields = mutableMapOf("username" to username, "password" to password)
        // Without appendAppId the map holds two fields, username and password. With it, it holds
        // three.
        if (appendAppId) {
            fields["appId"] = appId
        }
        return fields
    }
}
