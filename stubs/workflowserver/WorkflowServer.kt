// Stand-in for the identity-verification workflow server (not reachable from this machine)
package workflowserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.Base64
import org.json.JSONObject
import speechrecognizer.SpeechRecognizer
import java.io.File
import java.net.InetSocketAddress

/**
 * Serves JSON files from [dir] on 127.0.0.1: `GET /workflows/<appId>/<workflowId>` answers
 * `<workflowId>.json`, `GET /uiconfigs/<appId>/<workflowId>` answers `<workflowId>_ui.json`, and
 * `GET /textconfigs/<appId>/<workflowId>` answers `<workflowId>_text.json`,
 * `GET /remoteconfigs/<appId>` answers `remote_<appId>.json` (`remote_default.json` for the default),
 * `GET /countries` answers `countries.json`, and any request to `/api/<name>` answers
 * `api_<name>.json`; a missing file is a 404. A video statement's calls: `POST /videoStatement/liveness` (multipart)
 * answers live "yes" when its part `image` is a JPEG picture, `POST /videoStatement/speechToTextMatch`
 * (`{audio, groundTruth}`) answers what the speech recogniser heard, whether its words are the ground
 * truth's (case and punctuation aside) and the share of those words heard; `POST /videoStatement/logVideoStatement`
 * answers the statements and images it got as `details`. `POST /logs/<appId>/<file>` stores the logs it gets
 * as `logs/<appId>/<file>` in [dir], `POST /recordings/<appId>/<file>` a session recording as `recordings/<appId>/<file>`; `POST /transactions/<appId>/<transactionId>/<state|finish>` stores its body as
 * `transactions/<appId>/<transactionId>/<state|finish>.json` and answers `{transactionId, status}` from it.
 * Port 0 takes a free port; [url] is the address to put in the setting `hyperkyc.workflowServer`.
 */
class WorkflowServer(private val dir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val parts = exchange.requestURI.path.trim('/').split('/')
            val name = when {
                parts.size == 3 && parts[0] == "workflows" -> "${parts[2]}.json"
                parts.size == 3 && parts[0] == "uiconfigs" -> "${parts[2]}_ui.json"
                parts.size == 3 && parts[0] == "textconfigs" -> "${parts[2]}_text.json"
                parts.size == 2 && parts[0] == "api" -> "api_${parts[1]}.json"
                parts.size == 2 && parts[0] == "remoteconfigs" -> "remote_${parts[1]}.json"
                parts == listOf("countries") -> "countries.json"
                else -> null
            }
            val request = exchange.requestBody.readBytes()
            if (parts.size == 3 && parts[0] in listOf("logs", "recordings") && exchange.requestMethod == "POST") {
                File(dir, "${parts[0]}/${parts[1]}").apply { mkdirs() }.resolve(File(parts[2]).name).writeBytes(request)
                return@createContext exchange.sendResponseHeaders(200, -1).also { exchange.close() }
            }
            if (parts.size == 4 && parts[0] == "transactions" && exchange.requestMethod == "POST") {
                // A workflow's finish requests: kept, and answered with the transaction and the status received
                File(dir, "transactions/${parts[1]}/${parts[2]}").apply { mkdirs() }.resolve("${File(parts[3]).name}.json").writeBytes(request)
                val reply = JSONObject().put("transactionId", parts[2]).put("status", JSONObject(String(request)).opt("status")).toString().toByteArray()
                exchange.sendResponseHeaders(200, reply.size.toLong())
                return@createContext exchange.responseBody.use { it.write(reply) }
            }
            if (parts.size == 2 && parts[0] == "videoStatement") return@createContext videoStatement(exchange, parts[1], request)
            val file = name?.let { File(dir, it) }?.takeIf { it.isFile }
            val body = file?.readBytes() ?: ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (file != null) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    private fun videoStatement(exchange: HttpExchange, call: String, request: ByteArray) {
        val reply = if (call == "liveness") {
            // The part named "image" is live when it is a JPEG picture (the camera's).
            val text = String(request, Charsets.ISO_8859_1)
            val start = text.indexOf("\r\n\r\n", text.indexOf("name=\"image\"").takeIf { it >= 0 } ?: text.length)
            val live = start >= 0 && text.startsWith("\u00FF\u00D8\u00FF", start + 4)
            JSONObject().put("result", JSONObject().put("details", JSONObject().put("liveFace", JSONObject().put("value", if (live) "yes" else "no"))))
        } else if (call == "speechToTextMatch") {
            val body = JSONObject(String(request))
            val heard = SpeechRecognizer.recognise(Base64.getDecoder().decode(body.optString("audio")))
            fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
            val truth = words(body.optString("groundTruth"))
            val said = words(heard)
            JSONObject().put("sttOutput", heard).put("matchResult", JSONObject().put("match", said == truth))
                .put("score", if (truth.isEmpty()) 0.0 else truth.count { it in said }.toDouble() / truth.size)
        } else JSONObject().put("status", "success").put("details", JSONObject(String(request)))
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** `WorkflowServer <dir> [port]`: serves until stopped, printing the address to set. */
fun main(args: Array<String>) {
    val server = WorkflowServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 0).start()
    println("-Dhyperkyc.workflowServer=${server.url}")
}
