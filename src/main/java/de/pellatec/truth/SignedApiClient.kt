package de.pellatec.truth

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import kotlinx.coroutines.sync.Mutex
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal class SignedApiClient(private val apiConfig: ApiConfig) {
  internal val codec = TruthConfigLoader.instance
  private val onError: (Throwable) -> Any = HttpClientBuilderIdentity
  private val clientBuilder by lazy(HttpClientFactory(this))
  internal val timeoutMillis: Long = 12000L

  init {
    // The mutex instance is not kept.
    Mutex()
  }

	companion object {
		fun buildHeaders(vararg pairs: Pair<String, String>): Map<String, String> {
			val base = mapOf("x-sdk-version" to "2.0.1")
			return if (base.isEmpty()) pairs.toMap() else base + pairs
		}
	}

  fun sendRequest(
	  method: String,
	  path: String,
	  body: String,
	  headers: Map<String, String>,
	  dns: Dns?,
	  queryParams: Map<String, String>,
  ): ResultMarker {
    val encodedKeyBytes = decodeBase64(codec, apiConfig.publicKey)
    val reqTime = System.currentTimeMillis()
    val rsaKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(encodedKeyBytes))
    val signPath = if (path.startsWith("/")) path else "/$path"
    val aesKey = KeyGenerator.getInstance("AES").apply { init(256, SecureRandom()) }.generateKey()
    val encodedAesKey = aesKey.encoded
    val rsaCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding").also {
      it.init(Cipher.ENCRYPT_MODE, rsaKey)
    }
    val encryptedKey = encodeBase64(codec, rsaCipher.doFinal(encodedAesKey))
    val md5OfBody =
        if (method == "POST") MessageDigest.getInstance("MD5").digest(body.toByteArray())
        else null
    val macInput = md5OfBody?.plus("application/json$signPath$reqTime".toByteArray())
        ?: "application/json$signPath$reqTime".toByteArray()
    val mac = Mac.getInstance("HmacSHA256").also { it.init(aesKey) }
    val signature = encodeBase64(codec, mac.doFinal(macInput))
    val cipherKeyInfo = CipherKeyInfo(signature, aesKey, reqTime, signPath, encryptedKey)
    val authHeader =
        mapOf(
            "de-authorization" to "DEApiV1Auth $encryptedKey:$signature",
            "de-timestamp" to reqTime.toString(),
        )
    val allHeaders = headers + authHeader
    val urlBuilder =
        HttpUrl.Builder()
            .scheme(apiConfig.scheme)
            .host(apiConfig.host)
            .port(apiConfig.port)
            .addPathSegments(path)
            .apply { queryParams.forEach { (k, v) -> addQueryParameter(k, v) } }
    val req =
        Request.Builder()
            .addHeader("x-api-key", apiConfig.apiKey)
            .url(urlBuilder.build().toString())
            .run {
              if (method == "POST") {
                val version = ApiConstants.version
                val jsonType = "application/json".toMediaTypeOrNull()
                post(
                    try {
                      body.toRequestBody(jsonType)
                    } catch (_: Throwable) {
                      @Suppress("DEPRECATION")
                      RequestBody.create(jsonType, body)
                    })
              }
              else get().addHeader("content-type", "application/json")
            }
            .apply { allHeaders.forEach { (k, v) -> addHeader(k, v) } }
            .build()
    val responseParser = ResponseParser(cipherKeyInfo, this)
    return runCatching {
      val client = dns?.let { dnsProvider -> clientBuilder.dns(dnsProvider) } ?: clientBuilder
      FirebasePerfOkHttpClient.execute(client.build().newCall(req)).use { responseParser(it) }
    }.getOrElse { FailedResult() }
  }
}
