package de.pellatec.truth

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.Mac

internal class SignedResponseReader(
    private val headers: Map<String, String>,
    private val nowMillis: Long,
    private val toleranceMillis: Long,
    private val codec: DebugOpenListener,
    private val body: String?,
	private val signer: CipherKeyInfo
) : () -> String? {
	override fun invoke(): String? {
		val timestamp = headers["de-timestamp"]?.toLongOrNull() ?: throw ApiFailure()
		if (nowMillis - timestamp > toleranceMillis) throw LocationTimeout()
		val signatureHeader = headers["de-signature"] ?: throw MissingSignatureError()
		val signatureB64 = signatureHeader
			.substringAfter("DEApiV1Sig", missingDelimiterValue = signatureHeader)
			.trim()
			.takeUnless { it.isBlank() } ?: throw GeoError()
		val decodedSig = decodeBase64(codec, signatureB64)

		val contentType = (headers["content-type"] ?: throw MissingContentTypeError())
			.substringBefore(";").takeIf { it.isNotBlank() } ?: throw CancelledState()
		val bodyBytes = body?.toByteArray() ?: ByteArray(0)
		val bodyDigest = MessageDigest.getInstance("MD5").digest(bodyBytes)
		val mac = Mac.getInstance("HmacSHA256")
			.apply { init(signer.key) }
		val finalContent = bodyDigest.plus("$contentType$timestamp${signer.keyAlias}".toByteArray())
		val computedSignature = mac.doFinal(finalContent)

		if (!computedSignature.contentEquals(decodedSig)) {
			throw TimeoutFailure()
		}
		if (body == null) return null
		return when (contentType) {
			"application/json" -> body
			"text/plain" -> {
				val decoded = decodeBase64(codec, body)
				val cipherTransform = signer.key.algorithm
				val cipher = Cipher.getInstance(cipherTransform).apply {
					init(Cipher.DECRYPT_MODE, signer.key)
				}
				val decrypted = cipher.doFinal(decoded)
				GZIPInputStream(ByteArrayInputStream(decrypted)).use { it.readBytes() }.toString(Charsets.UTF_8)
			}
			else -> throw ProviderError()
		}
	}
}
