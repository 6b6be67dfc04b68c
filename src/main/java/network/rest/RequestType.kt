/*
 * HTTP methods a request can use; build rejects a body only for GET.
 */
package network.rest

enum class RequestType {
    GET, POST, PUT, DELETE
}
