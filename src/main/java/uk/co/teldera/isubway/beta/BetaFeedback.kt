/*
 * Serializable holder for one feedback entry with its platform, versions, device and timestamp.
 */
package uk.co.teldera.isubway.beta

import java.io.Serializable

class BetaFeedback(
    var response: String? = null,
    var platform: String? = null,
    var appVersion: String? = null,
    var osVersion: String? = null,
    var device: String? = null,
    var timestamp: String? = null
) : Serializable
