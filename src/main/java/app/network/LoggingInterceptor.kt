/*
 * Logs each outgoing request as "HH:mm:ss - url", keeping only the ten most recent entries in
 * memory, and passes the request on unchanged.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale

/** Логировать все запросы */
class LoggingInterceptor : Interceptor {

    @JvmField
    val requestLog = LinkedList<String>()
    @JvmField
    val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val now = System.currentTimeMillis()
        val url = request.url.toString()
        val log = String.format("%s - %s", timeFormat.format(now), url)

        // The oldest entry is removed before the new one is added, so the eleventh request pushes
        // out the first.
        synchronized(requestLog) {
            if (requestLog.size >= 10) {
                requestLog.poll()
            }
            requestLog.offer(log)
        }

        return chain.proceed(request)
    }

}
