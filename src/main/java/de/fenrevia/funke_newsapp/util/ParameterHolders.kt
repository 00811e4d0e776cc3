/*
 * Groups parameter holders for purchase sync, Snowplow and consent manager setup; the nested data
 * classes do not extend the sealed outer class, which only groups them.
 */
package de.fenrevia.funke_newsapp.util

sealed class ParameterHolders {

    data class PianoPurchaseSyncParams(
        val endpoint: String,
        val apiToken: String,
        val aid: String,
        val termId: String,
    )

    data class SnowplowInitParams(
        val liveUrl: String,
        val stagingUrl: String,
        val domain: String,
        val namespace: String,
        val vendorId: String,
        val isIab: Boolean,
    )

    /**
     * Live and staging values sit side by side, and callers pick one set.
     */
    data class ConsentManagerInitParams(
        val cmpIdLive: Int,
        val codeIdLive: String,
        val cmpIdStaging: Int,
        val codeIdStaging: String,
        val serverDomain: String,
    )

}
