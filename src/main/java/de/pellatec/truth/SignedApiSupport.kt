package de.pellatec.truth

import android.content.Context
import android.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.SecretKey
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Response
import uk.co.teldera.isubway.R

/**
 * Where the signed API is and how to call it: its address, the API key and the server's RSA public
 * key (X.509, Base64). The address comes from the resource geotruth_api_url, or from the system
 * property geotruth.api.url where that is set.
 */
internal class ApiConfig(
    val scheme: String,
    val host: String,
    val port: Int,
    val apiKey: String,
    val publicKey: String,
) {
    companion object {
        fun load(context: Context): ApiConfig {
            val url = (System.getProperty("geotruth.api.url") ?: context.getString(R.string.geotruth_api_url)).toHttpUrl()
            return ApiConfig(
                url.scheme,
                url.host,
                url.port,
                context.getString(R.string.geotruth_api_key),
                context.getString(R.string.geotruth_public_key),
            )
        }
    }
}

internal object ApiConstants {
    const val version = "2.0.1"
}

/** The session key of one signed request, and what it signed. */
internal class CipherKeyInfo(
    val signature: String,
    val key: SecretKey,
    val requestTime: Long,
    val path: String,
    /** The RSA-encrypted session key as sent; the answer's signature covers it. */
    val keyAlias: String,
)

internal sealed interface ResultMarker

/** A checked answer's body. */
internal class MessageResult(val message: String?) : ResultMarker

internal class FailedResult : ResultMarker

/** Checks a signed answer (SignedResponseReader) and gives its body; a failed call gives FailedResult. */
internal class ResponseParser(
    private val signer: CipherKeyInfo,
    private val client: SignedApiClient,
) : (Response) -> ResultMarker {
    override fun invoke(response: Response): ResultMarker {
        if (!response.isSuccessful) return FailedResult()
        val headers = response.headers.associate { (name, value) -> name.lowercase() to value }
        val body = response.body?.string()
        return MessageResult(
            SignedResponseReader(headers, System.currentTimeMillis(), TOLERANCE_MILLIS, client.codec, body, signer)()
        )
    }

    private companion object {
        /** How old an answer's de-timestamp may be. */
        const val TOLERANCE_MILLIS = 5 * 60_000L
    }
}

internal class HttpClientFactory(private val client: SignedApiClient) : () -> OkHttpClient.Builder {
    override fun invoke(): OkHttpClient.Builder =
        OkHttpClient.Builder().callTimeout(client.timeoutMillis, TimeUnit.MILLISECONDS)
}

internal object HttpClientBuilderIdentity : (Throwable) -> Any {
    override fun invoke(error: Throwable): Any = error
}

/** Base64 as the signed API writes it. */
internal interface DebugOpenListener {
    fun encode(bytes: ByteArray): String

    fun decode(text: String): ByteArray
}

internal class TruthConfigLoader private constructor() : DebugOpenListener {
    override fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    override fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)

    companion object {
        val instance = TruthConfigLoader()
    }
}

internal fun decodeBase64(codec: DebugOpenListener, text: String): ByteArray = codec.decode(text)

internal fun encodeBase64(codec: DebugOpenListener, bytes: ByteArray): String = codec.encode(bytes)
