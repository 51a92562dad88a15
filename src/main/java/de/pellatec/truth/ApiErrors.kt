package de.pellatec.truth

/** The signed API's answer failed a check, so it is not used. */
internal open class SecurityFailure(message: String = "rejected answer") : Exception(message)

internal class ApiFailure : SecurityFailure("no de-timestamp")

internal class LocationTimeout : SecurityFailure("answer too old")

internal class MissingSignatureError : SecurityFailure("no de-signature")

internal class GeoError : SecurityFailure("empty signature")

internal class MissingContentTypeError : SecurityFailure("no content-type")

internal class CancelledState : SecurityFailure("blank content-type")

internal class TimeoutFailure : SecurityFailure("signature does not match")

internal class ProviderError : SecurityFailure("unknown content-type")
