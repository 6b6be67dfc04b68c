/*
 * Failed network result with an error code and message, serialized under a fixed name.
 */
package network.rest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.internal.rest.ResponseFailure")
class ResponseFailure(val errorCode: Int, val errorMessage: String) : NetworkResult
