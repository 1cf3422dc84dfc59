// Replacement for the SDK's server, which can't be had here: an HTTPS server on 127.0.0.1:443 that
// answers only the calls the SDK makes, doing the real work (tokens it issues and honours, events it
// checks and keeps). The SDK's host names reach it through stubs/hosts (-Djdk.net.hosts.file) and
// its certificate is trusted through stubs/truststore.p12 (-Djavax.net.ssl.trustStore); both are
// set in surefire's argLine. server.p12 and truststore.p12 (password "stand-in") were made with:
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 \
//     -dname CN=sdk-server-stand-in -storetype PKCS12 -keystore server.p12 \
//     -ext SAN=dns:primary-api.example,dns:secondary-api.example,dns:events.tracker.example,dns:localhost
//   keytool -exportcert -rfc -alias server -keystore server.p12 -file server.pem
//   keytool -importcert -noprompt -alias server -file server.pem -storetype PKCS12 -keystore truststore.p12
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class SdkServerStandIn(
    private val clientSecrets: Set<String>,
    private val tokenLifetimeSeconds: Long = 3600,
) {
    /** A token this server issued, to the lanSdkClient it was issued to. */
    data class IssuedToken(val token: String, val lanSdkClient: JSONObject, val expiresAtMillis: Long)

    /** A batch of telemetry events, with the lanSdkClient that sent it. */
    data class TelemetryBatch(val lanSdkClient: JSONObject, val events: List<JSONObject>)

    val issuedTokens = CopyOnWriteArrayList<IssuedToken>()
    val telemetryBatches = CopyOnWriteArrayList<TelemetryBatch>()
    val trackingEvents = CopyOnWriteArrayList<JSONObject>()

    /** The path and status code of each answer, in order. */
    val answered = CopyOnWriteArrayList<Pair<String, Int>>()

    /** The Authorization headers of the requests that were let through. */
    val authorizedRequests = CopyOnWriteArrayList<String>()

    private val revokedTokens = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpsServer? = null

    val telemetryEvents: List<JSONObject> get() = telemetryBatches.flatMap { it.events }

    fun start(): SdkServerStandIn = apply {
        // The names are looked up once here, on the caller's thread, and kept (sun.net.inetaddr.ttl
        // is -1). The hosts file is read through an interruptible channel, and Volley interrupts
        // its dispatcher threads when the SDK restarts its request queue, which would fail a
        // lookup made on one of them.
        (API_HOSTS + TRACKING_HOST).forEach { InetAddress.getByName(it) }
        val keyStore = KeyStore.getInstance("PKCS12")
        File(STUBS_DIR, "server.p12").inputStream().use { keyStore.load(it, PASSWORD) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD) }.keyManagers
        val sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/") { exchange ->
                exchange.use {
                    val response = handle(it)
                    answered.add(it.requestURI.path to response.first)
                    respond(it, response)
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Stops honouring [token]: requests that carry it get 401 from now on. */
    fun revoke(token: String) {
        revokedTokens.add(token)
    }

    private fun handle(exchange: HttpExchange): Pair<Int, String> {
        // Read before any answer: on a kept-alive connection, a body left unread would hold back
        // the next request on it until the client gave up.
        val body = exchange.requestBody.readBytes().decodeToString()
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        if (authorization != null) {
            val token = authorization.removePrefix("Bearer ")
            val live = issuedTokens.any { it.token == token && it.expiresAtMillis > System.currentTimeMillis() }
            if (!authorization.startsWith("Bearer ") || !live || token in revokedTokens) {
                return 401 to """{"message":"unknown or expired token"}"""
            }
            authorizedRequests.add(authorization)
        }
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val route = "${exchange.requestMethod} ${exchange.requestURI.path}?${exchange.requestURI.query}"
        return try {
            when {
                host in API_HOSTS && route == "POST /lanSdkAccessTokens?action=create" -> createToken(JSONObject(body))
                host in API_HOSTS && route == "POST /lanSdkTelemetryEvents?action=submit" -> submitEvents(JSONObject(body))
                host == TRACKING_HOST && exchange.requestMethod == "POST" && exchange.requestURI.path == "/event" ->
                    trackEvent(JSONObject(body))
                else -> 404 to """{"message":"no such resource"}"""
            }
        } catch (ex: JSONException) {
            400 to JSONObject().put("message", "malformed body: ${ex.message}").toString()
        }
    }

    private fun createToken(body: JSONObject): Pair<Int, String> {
        val lanSdkClient = checkedClient(body.getJSONObject("lanSdkClient"))
        if (body.getString("clientSecret") !in clientSecrets) {
            return 401 to """{"message":"unknown client secret"}"""
        }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also { random.nextBytes(it) })
        issuedTokens.add(IssuedToken(token, lanSdkClient, System.currentTimeMillis() + tokenLifetimeSeconds * 1000))
        val value = JSONObject().put("token", token).put("expiresInSeconds", tokenLifetimeSeconds)
        return 200 to JSONObject().put("value", value).toString()
    }

    private fun submitEvents(body: JSONObject): Pair<Int, String> {
        val lanSdkClient = checkedClient(body.getJSONObject("lanSdkClient"))
        val events = body.getJSONArray("events").objects().onEach { event ->
            event.getString("type")
            if (event.getString("severity") !in SEVERITIES) throw JSONException("unknown severity")
            event.getLong("timestamp")
        }
        telemetryBatches.add(TelemetryBatch(lanSdkClient, events))
        return 200 to "{}"
    }

    private fun trackEvent(body: JSONObject): Pair<Int, String> {
        body.getJSONObject("eventBody")
        val eventInfo = body.getJSONObject("eventInfo")
        listOf("appId", "eventName", "topicName").forEach { eventInfo.getString(it) }
        trackingEvents.add(body)
        return 200 to "{}"
    }

    /** Throws JSONException unless [client] has the session UUID, device and mobile publisher. */
    private fun checkedClient(client: JSONObject): JSONObject = client.apply {
        getString("clientSessionUUID")
        val device = getJSONObject("device")
        listOf("osVersion", "clientType", "osName", "deviceModel").forEach { device.getString(it) }
        val publisher = getJSONObject("publisher").getJSONObject("mobilePublisher")
        listOf("appVersion", "sdkVersion", "bundleId").forEach { publisher.getString(it) }
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun respond(exchange: HttpExchange, response: Pair<Int, String>) {
        val bytes = response.second.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(response.first, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val TRACKING_HOST = "events.tracker.example"
        private val API_HOSTS = setOf("primary-api.example", "secondary-api.example")
        private val SEVERITIES = setOf("INFO", "WARNING", "CRITICAL")
        private val PASSWORD = "stand-in".toCharArray()
        private val STUBS_DIR = File("stubs")
        private val random = SecureRandom()
    }
}
