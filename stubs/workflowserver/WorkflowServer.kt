// Stand-in for the identity-verification workflow server (not reachable from this machine)
package workflowserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Serves JSON files from [dir] on 127.0.0.1: `GET /workflows/<appId>/<workflowId>` answers
 * `<workflowId>.json`, `GET /uiconfigs/<appId>/<workflowId>` answers `<workflowId>_ui.json`, and
 * `GET /textconfigs/<appId>/<workflowId>` answers `<workflowId>_text.json`,
 * `GET /remoteconfigs/<appId>` answers `remote_<appId>.json` (`remote_default.json` for the default),
 * `GET /countries` answers `countries.json`, and any request to `/api/<name>` answers
 * `api_<name>.json`; a missing file is a 404.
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
            exchange.requestBody.readBytes()
            val file = name?.let { File(dir, it) }?.takeIf { it.isFile }
            val body = file?.readBytes() ?: ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (file != null) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** `WorkflowServer <dir> [port]`: serves until stopped, printing the address to set. */
fun main(args: Array<String>) {
    val server = WorkflowServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 0).start()
    println("-Dhyperkyc.workflowServer=${server.url}")
}
