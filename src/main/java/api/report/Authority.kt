package api.report

/** A host the instance's requests may go to. */
data class Authority(val domain: String)
