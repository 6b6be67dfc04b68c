package com.renvelia.devicefingerprint.datacollectors

/** The runtime's system properties as strings. */
class StandaloneCollector : PropertyMapSource {
    override fun getProperties(): Map<String, String> =
        System.getProperties().entries.associate { it.key.toString() to it.value.toString() }
}
