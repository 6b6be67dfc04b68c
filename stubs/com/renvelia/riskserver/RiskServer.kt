// Stand-in for the risk server that receives device data (can't be had): a small HTTP server on 127.0.0.1.
package com.renvelia.riskserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.GZIPInputStream

/**
 * Answers from the bodies it receives: `POST /v1/deviceService/deviceData/android` with `payload`,
 * `eaKey` and `eaIV` gets 200 with that payload back (it holds no private key, so it can give no
 * insights of its own); a webhook at [webhookUrl] takes encrypted local signals, and
 * `/topics/<topic>` takes analytics `records`. A body missing a field gets 400 with a nested error
 * naming it. Start it on a free port; it points the SDK at itself through the `renvelia.baseUrl`
 * and `renvelia.analyticsServer` settings.
 */
class RiskServer private constructor(private val server: HttpServer) : AutoCloseable {
  /** Device-data bodies received, in order; webhook bodies go to [signals], analytics records to [events]. */
  val received = mutableListOf<JsonObject>()
  val signals = mutableListOf<JsonObject>()
  val events = mutableListOf<JsonObject>()

  val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

  val webhookUrl: String get() = "${baseUrl}webhook"

  init {
    route("/v1/deviceService/deviceData/android", received, "payload", "eaKey", "eaIV") {
      JsonObject().apply { addProperty("payload", it["payload"].asString) }
    }
    route("/webhook", signals, "encryptedLocalSignals", "encryptedDeviceDataKey", "encryptedDeviceKey") { JsonObject() }
    route("/topics/", null, "records") { body ->
      synchronized(events) { body["records"].asJsonArray.forEach { events += it.asJsonObject } }
      JsonObject()
    }
    server.start()
  }

  private fun route(path: String, into: MutableList<JsonObject>?, vararg fields: String, answer: (JsonObject) -> JsonObject) =
      server.createContext(path) { handle(it, into, fields, answer) }

  private fun handle(exchange: HttpExchange, into: MutableList<JsonObject>?, fields: Array<out String>, answer: (JsonObject) -> JsonObject) {
    val input = exchange.requestBody.let {
      if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
    }
    val text = input.readBytes().toString(Charsets.UTF_8)
    val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
    val missing = fields.filter { body?.get(it).let { v -> v == null || v.isJsonNull || v.toString() in setOf("\"\"", "[]") } }
    val (code, reply) = when {
      exchange.requestMethod != "POST" -> 405 to error("method ${exchange.requestMethod} not allowed")
      missing.isNotEmpty() -> 400 to error("missing ${missing.joinToString()}")
      else -> 200 to answer(body!!)
    }
    if (body != null && into != null) synchronized(into) { into += body }
    val bytes = reply.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  private fun error(message: String) =
      JsonObject().apply { addProperty("error", JsonObject().apply { addProperty("message", message) }.toString()) }

  override fun close() = server.stop(0)

  companion object {
    /** Starts a server on a free port of 127.0.0.1 and points both settings at it. */
    fun start(): RiskServer =
        RiskServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)).also {
          System.setProperty("renvelia.baseUrl", it.baseUrl)
          System.setProperty("renvelia.analyticsServer", it.baseUrl)
        }
  }
}
