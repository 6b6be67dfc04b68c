package network.rest

/** What a sent request gave: a response or a failure. */
interface NetworkResult
