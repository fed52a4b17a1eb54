package com.zenlavex.app

import android.content.Context
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Worker ka primary/backup logic.
 *
 * - Active worker ka index in-memory (+shared prefs) persist hota hai.
 * - Agar koi request quota/plan-limit error deti hai to agle worker pe rotate
 *   hota hai, aur wahi naya active worker ban jaata hai.
 */
object WorkerRouter {
    private const val PREFS_NAME = "rajflix_worker_prefs"
    private const val KEY_ACTIVE_INDEX = "active_worker_index"

    // The system property "rajflix.workers" (comma-separated base URLs) replaces the defaults, e.g. with local stand-ins.
    val WORKERS: List<String> = System.getProperty("rajflix.workers")?.split(',')?.map(String::trim) ?: listOf(
        "https://node-a.example",
        "https://node-b.example",
    )

    private val LIMIT_SIGNATURES = listOf(
        "exceeded resource limits",
        "worker exceeded",
        "error 1102", "error 1027", "error 1015", "error 1101", "error 1042",
        "too many requests",
        "daily limit",
        "free plan",
        "cf-error-details",
        "1102 |", "1027 |",
    )

    @Volatile private var cachedIndex: Int = -1

    /**
     * 429 and every 5xx are treated like a plan limit.
     */
    fun isPlanLimitStatusCode(statusCode: Int): Boolean = statusCode == 429 || statusCode in 500..599

    @Synchronized
    fun getActiveIndex(context: Context): Int {
        // -1 means not loaded yet, so the first call reads preferences.
        if (cachedIndex >= 0 && cachedIndex < WORKERS.size) return cachedIndex
        val stored = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_ACTIVE_INDEX, 0)
        // A stored index outside the list (for example, after the list shrank) falls back to
        // worker 0.
        cachedIndex = if (stored in WORKERS.indices) stored else 0
        return cachedIndex
    }

    fun getBaseUrl(context: Context): String = WORKERS[getActiveIndex(context)]

    fun getReferer(context: Context): String = "${getBaseUrl(context)}/"

    fun isKnownWorkerHost(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val lower = url.lowercase()
        return WORKERS.any { base -> lower.startsWith(base) } ||
            lower.contains("node-a.example") ||
            lower.contains("node-b.example")
    }

    /**
     * Agar URL hamare known worker me se kisi ka hai to sirf base swap karo
     * (path + query + fragment jaisa ka taisa). Warna active worker ka base URL
     * hi return hota hai.
     */
    fun rewriteUrlToActiveWorker(context: Context, originalUrl: String): String {
        val base = getBaseUrl(context)
        // Unknown URLs lose their path entirely; only the active base comes back.
        if (!isKnownWorkerHost(originalUrl)) return base
        return try {
            val uri = URI(originalUrl)
            val path = uri.rawPath.orEmpty().ifEmpty { "" }
            val query = uri.rawQuery?.let { "?$it" } ?: ""
            val fragment = uri.rawFragment?.let { "#$it" } ?: ""
            "$base$path$query$fragment"
        } catch (_: Exception) {
            // This runs when the URI cannot be parsed. If the URL matched only by the host
            // substring and not by a prefix, it is returned unchanged.
            var rewritten = originalUrl
            for (b in WORKERS) {
                if (originalUrl.startsWith(b, ignoreCase = true)) {
                    rewritten = base + originalUrl.substring(b.length)
                    break
                }
            }
            rewritten
        }
    }

    fun isPlanLimitBody(bodyText: String?): Boolean {
        if (bodyText.isNullOrBlank()) return false
        val lower = bodyText.lowercase()
        return LIMIT_SIGNATURES.any { lower.contains(it) }
    }

    fun isPlanLimitResponse(statusCode: Int, bodySnippet: String? = null): Boolean =
        isPlanLimitStatusCode(statusCode) || isPlanLimitBody(bodySnippet)

    @Synchronized
    fun initSessionWorker(context: Context): String {
        // This always advances one step, ignores the cooldown and leaves lastRotateAtMs untouched.
        val next = (getActiveIndex(context) + 1) % WORKERS.size
        cachedIndex = next
        // apply() writes asynchronously; cachedIndex already holds the new value for this process.
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_ACTIVE_INDEX, next).apply()
        return WORKERS[next]
    }

    @Volatile private var apiRoundRobinCounter: Int = 0

    @Synchronized
    fun getBalancedWorkerOrder(context: Context): List<String> {
        // With two workers, successive calls give [0,1], [1,0], [0,1], spreading first attempts.
        // Only two entries are returned, so any extra workers are never tried here.
        val i = apiRoundRobinCounter % WORKERS.size
        apiRoundRobinCounter = (apiRoundRobinCounter + 1) % WORKERS.size
        return listOf(WORKERS[i], WORKERS[(i + 1) % WORKERS.size])
    }

    /**
     * Cooldown ke saath rotate. Agar force na ho aur cooldown (1.5s) ke andar hi
     * dubara call aaye to current worker hi return hota hai (ek hi burst me 1 se
     * zyada rotate nahi hota).
     */
    @Volatile private var lastRotateAtMs: Long = 0
    private const val ROTATE_COOLDOWN_MS: Long = 1500

    @Synchronized
    fun rotateWorker(context: Context, force: Boolean = false): String {
        val now = System.currentTimeMillis()
        val current = getActiveIndex(context)
        // lastRotateAtMs starts at 0, so the first call always rotates. With calls at t=1000 and
        // t=2000 ms, the second falls inside 1500 ms and keeps the current worker.
        if (!force && now - lastRotateAtMs < ROTATE_COOLDOWN_MS) {
            return WORKERS[current]
        }
        lastRotateAtMs = now
        val next = (current + 1) % WORKERS.size
        cachedIndex = next
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_ACTIVE_INDEX, next).apply()
        return WORKERS[next]
    }

    /**
     * Ek text/JSON request ko balanced order me dono workers pe try karta hai — pehla
     * success return hota hai; quota-limit ya error response pe rotate + next try.
     * Returns [workerUsed, bodyText] ya null.
     */
    fun fetchTextWithFailover(
        context: Context,
        pathAndQuery: String,
        method: String = "GET",
        formBody: String? = null,
        timeoutMs: Int = 12000,
        contentType: String = "application/x-www-form-urlencoded",
    ): Pair<String, String>? {
        // "api/x" becomes "/api/x" so it joins the base cleanly.
        val path = if (pathAndQuery.startsWith("/")) pathAndQuery else "/$pathAndQuery"
        for (base in getBalancedWorkerOrder(context)) {
            var conn: HttpURLConnection? = null
            try {
                val url = URL("$base$path")
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = method
                    connectTimeout = timeoutMs
                    readTimeout = timeoutMs
                    setRequestProperty("Accept", "application/json, text/plain, */*")
                    setRequestProperty("Referer", "$base/")
                    setRequestProperty("User-Agent", "MediaClient-Android/1.8")
                }
                // Tracked before the body is written, so a failed write still disconnects.
                conn = connection
                if (method == "POST" && formBody != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", contentType)
                    connection.outputStream.use { it.write(formBody.toByteArray(Charsets.UTF_8)) }
                }
                val status = conn.responseCode
                // Non-2xx bodies come from errorStream, which may be null. orEmpty then yields "",
                // so the check below falls back to status alone.
                val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                val body = stream?.bufferedReader()?.use(BufferedReader::readText).orEmpty()
                // A 2xx reply whose body contains a limit signature counts as a failure, not a
                // success.
                if (status in 200..299 && !isPlanLimitBody(body)) {
                    return base to body
                }
                // Rotation is forced so the 1.5s cooldown cannot block it. The loop still walks
                // the order fixed before it started, so the rotated active index only affects
                // later calls.
                if (isPlanLimitResponse(status, body) || status >= 400) {
                    // rotate aur apne next balanced try pe jao (is response ko yahi chhod do)
                    rotateWorker(context, force = true)
                }
            } catch (_: Exception) {
                rotateWorker(context, force = true)
            } finally {
                try { conn?.disconnect() } catch (_: Exception) {}
            }
        }
        // null means both attempts failed.
        return null
    }
}
