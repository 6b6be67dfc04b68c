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
 * Answers `POST /v1/deviceService/deviceData/android` from the body it received: a body with
 * `payload`, `eaKey` and `eaIV` gets 200 with that payload back (it holds no private key, so it can
 * give no insights of its own); anything else gets 400 with a nested error naming what is missing.
 * Start it on a free port and point the SDK at [baseUrl] through the `renvelia.baseUrl` setting.
 */
class RiskServer private constructor(private val server: HttpServer) : AutoCloseable {
  /** Bodies received, in order. */
  val received = mutableListOf<JsonObject>()

  val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

  init {
    server.createContext("/v1/deviceService/deviceData/android") { handle(it) }
    server.start()
  }

  private fun handle(exchange: HttpExchange) {
    val input = exchange.requestBody.let {
      if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
    }
    val text = input.readBytes().toString(Charsets.UTF_8)
    val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
    val missing = listOf("payload", "eaKey", "eaIV").filter { body?.get(it)?.asString.isNullOrEmpty() }
    val (code, reply) = when {
      exchange.requestMethod != "POST" -> 405 to error("method ${exchange.requestMethod} not allowed")
      missing.isNotEmpty() -> 400 to error("missing ${missing.joinToString()}")
      else -> 200 to JsonObject().apply { addProperty("payload", body!!["payload"].asString) }
    }
    body?.let { synchronized(received) { received += it } }
    val bytes = reply.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  private fun error(message: String) =
      JsonObject().apply { addProperty("error", JsonObject().apply { addProperty("message", message) }.toString()) }

  override fun close() = server.stop(0)

  companion object {
    /** Starts a server on a free port of 127.0.0.1 and sets `renvelia.baseUrl` to it. */
    fun start(): RiskServer =
        RiskServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0))
            .also { System.setProperty("renvelia.baseUrl", it.baseUrl) }
  }
}
