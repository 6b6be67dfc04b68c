// Stand-in for the engagement (MoEngage) server (not reachable from this machine)
package engagementserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Serves one app from a JSON file `{"appId", "config": {...}, "campaigns": [{"id", "trigger",
 * "expiry" (epoch ms, optional), "test" (optional), "payload": {...}}]}` on 127.0.0.1, under
 * `/v3/<route>/<appId>/...`; another app id is a 404. Routes (all answered from the request):
 * - `POST sdkconfig/<appId>`: `{"config", "last_sync_time"}` (the time the request sent);
 * - `POST inappmeta/<appId>`: `{"campaigns": [live campaigns without payload]}`, a test campaign
 *   only when the request's `test_data.test_cid` names it;
 * - `GET campaigns/<appId>/<id>`: `{"campaign_id", "payload"}`, 404 unknown, 410 expired;
 * - `POST campaigns/<appId>/<id>/stats`: records the body, answers `{"campaign_id", "count"}`;
 * - `POST campaigns/<appId>/evaluate` `{"campaign_ids"}`: `{"eligible": [known live ids]}`;
 * - `POST campaigns/<appId>/trigger` `{"event_name"}`: `{"campaigns": [live ones it triggers]}`;
 * - `POST report/<appId>`: a batch of tracked data, kept in [reports]; answers `{"received": count}`.
 * Port 0 takes a free port; [url] is the value of the setting `engagement.server`.
 */
class EngagementServer(file: File, port: Int = 0) {
    private val data = Json.parseToJsonElement(file.readText()).jsonObject
    private val appId = data["appId"]!!.jsonPrimitive.content
    private val campaigns = data["campaigns"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    private val stats = mutableMapOf<String, MutableList<JsonElement>>()
    /** The report batches received, in order. */
    val reports: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v3/") { exchange ->
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            val parts = exchange.requestURI.path.trim('/').split('/').drop(1)
            val (code, answer) = if (parts.getOrNull(1) != appId) 404 to message("unknown app")
                else synchronized(this) { answer(exchange.requestMethod, parts[0], parts.drop(2), body) }
            reply(exchange, code, answer)
        }
    }

    private fun answer(method: String, route: String, rest: List<String>, body: JsonObject): Pair<Int, JsonElement> {
        val live = campaigns.filter { (it["expiry"]?.jsonPrimitive?.longOrNull ?: Long.MAX_VALUE) > System.currentTimeMillis() }
        fun meta(c: JsonObject) = JsonObject(c - "payload")
        fun id(c: JsonObject) = c["id"]!!.jsonPrimitive.content
        fun isTest(c: JsonObject) = c["test"]?.jsonPrimitive?.content == "true"
        return when {
            route == "sdkconfig" && method == "POST" -> 200 to JsonObject(mapOf(
                "config" to (data["config"] ?: JsonObject(emptyMap())), "last_sync_time" to (body["last_sync_time"] ?: JsonPrimitive(0))))
            route == "inappmeta" && method == "POST" -> {
                val testId = (body["test_data"] as? JsonObject)?.get("test_cid")?.jsonPrimitive?.content
                200 to JsonObject(mapOf("campaigns" to JsonArray(live.filter { !isTest(it) || id(it) == testId }.map(::meta))))
            }
            route == "report" && method == "POST" -> {
                reports.add(body)
                200 to JsonObject(mapOf("received" to JsonPrimitive(reports.size)))
            }
            route != "campaigns" || rest.isEmpty() -> 404 to message("unknown route")
            rest == listOf("evaluate") -> {
                val asked = body["campaign_ids"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
                200 to JsonObject(mapOf("eligible" to JsonArray(live.map(::id).filter { it in asked }.map(::JsonPrimitive))))
            }
            rest == listOf("trigger") -> {
                val event = body["event_name"]?.jsonPrimitive?.content
                200 to JsonObject(mapOf("campaigns" to JsonArray(live.filter { it["trigger"]?.jsonPrimitive?.content == event }.map(::meta))))
            }
            else -> {
                val campaign = campaigns.firstOrNull { id(it) == rest[0] } ?: return 404 to message("unknown campaign")
                when {
                    campaign !in live -> 410 to message("campaign expired")
                    rest.size == 1 && method == "GET" -> 200 to JsonObject(mapOf(
                        "campaign_id" to JsonPrimitive(rest[0]), "payload" to (campaign["payload"] ?: JsonObject(emptyMap()))))
                    rest.getOrNull(1) == "stats" && method == "POST" -> {
                        val recorded = stats.getOrPut(rest[0]) { mutableListOf() }.apply { add(body) }
                        200 to JsonObject(mapOf("campaign_id" to JsonPrimitive(rest[0]), "count" to JsonPrimitive(recorded.size)))
                    }
                    else -> 404 to message("unknown route")
                }
            }
        }
    }

    private fun message(text: String) = JsonObject(mapOf("message" to JsonPrimitive(text)))

    private fun reply(exchange: HttpExchange, code: Int, answer: JsonElement) {
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** `EngagementServer <file.json> [port]`: serves until stopped, printing the setting to pass. */
fun main(args: Array<String>) {
    val server = EngagementServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 0).start()
    println("-Dengagement.server=${server.url}")
}
