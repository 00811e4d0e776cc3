package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.FlavorConfiguration

/**
 * Hands out the one configuration of the flavor this app is built for.
 */
class FlavorConfigurator {
    companion object {
        /**
         * Created once, on first use of the companion; every caller shares this instance.
         */
        private val flavorConfiguration = FlavorConfiguration()

        fun configuration(): FlavorConfiguration = flavorConfiguration
    }
}
