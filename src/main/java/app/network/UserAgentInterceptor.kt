/*
 * Adds the userAgent value as the User-Agent header on every request. While userAgent is null,
 * requests pass through unchanged.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserAgentInterceptor : Interceptor {

    @JvmField
    var userAgent: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        userAgent?.let {
            // header() replaces any User-Agent value already on the request.
            requestBuilder.header("User-Agent", it)
        }
        return chain.proceed(requestBuilder.build())
    }

}
