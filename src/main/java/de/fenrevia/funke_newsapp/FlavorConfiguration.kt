package de.fenrevia.funke_newsapp

import de.fenrevia.funke_newsapp.util.BaseFlavorConfiguration
import de.fenrevia.funke_newsapp.util.ParameterHolders

/**
 * Settings of the "hao" flavor. Only the integration parameters differ from the defaults; they
 * are non-null here, so callers use them without a null check. The ids and tokens are
 * placeholders, the URLs point at the local news backend (stubs/server).
 */
class FlavorConfiguration : BaseFlavorConfiguration() {

    /**
     * Staging and live use the same server domain. Only the code strings differ per environment.
     */
    override fun consentManagerInitParams(): ParameterHolders.ConsentManagerInitParams {
        return ParameterHolders.ConsentManagerInitParams(
            cmpIdLive = 0,
            codeIdLive = "placeholder-cmp-code-live",
            cmpIdStaging = 0,
            codeIdStaging = "placeholder-cmp-code-staging",
            serverDomain = "localhost",
        )
    }

    /**
     * Both URLs are identical, so staging and live events reach one collector. Domain and
     * namespace are both "hao".
     */
    override fun snowplowInitParams(): ParameterHolders.SnowplowInitParams {
        return ParameterHolders.SnowplowInitParams(
            liveUrl = "http://localhost:8095/snowplow",
            stagingUrl = "http://localhost:8095/snowplow",
            domain = "hao",
            namespace = "hao",
            vendorId = "placeholder-snowplow-vendor",
            isIab = false,
        )
    }

    /**
     * This endpoint is on the same host and port 8095 as the Snowplow URL above.
     */
    override fun pianoInitParams(): ParameterHolders.PianoPurchaseSyncParams {
        return ParameterHolders.PianoPurchaseSyncParams(
            endpoint = "http://localhost:8095/purchase-sync",
            apiToken = "placeholder-piano-api-token",
            aid = "placeholder-piano-aid",
            termId = "placeholder-piano-term-id",
        )
    }
}
