/*
 * Holds nullable flags for VPN, crawler, proxy and Tor, plus a threat level.
 */
package com.renvelia.devicefingerprint.models.devicedataholder

data class IPSecurity(
    val VPN: Boolean?,
    val isCrawler: Boolean?,
    val isProxy: Boolean?,
    val isTor: Boolean?,
    val threatLevel: String?
)
