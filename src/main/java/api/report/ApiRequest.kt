package api.report

/**
 * What every request to the server carries: the app id and whether the request is flagged
 * (a report's metadata sets the flag); a request made from another keeps its app id.
 */
internal open class ApiRequest(val appId: String, val requestFlag: Boolean = false) {
    constructor(request: ApiRequest) : this(request.appId, request.requestFlag)

    constructor(request: ApiRequest, requestFlag: Boolean) : this(request.appId, requestFlag)
}
