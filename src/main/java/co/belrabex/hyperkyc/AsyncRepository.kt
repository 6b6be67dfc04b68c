package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.network.NetworkRepo
import com.google.gson.Gson
import okhttp3.RequestBody

/** Path (under the module's url) of the speech-to-text match, and its key in the statement results. */
const val SPEECH_TO_TEXT_MATCH_API = "speechToTextMatch"
const val CHECK_SPEECH_TO_TEXT_MATCH = "speechToTextMatch"

/** A call's outcome: the reply read, or why it failed. */
sealed class ApiResult<out T> {
    class Success<T>(val data: T) : ApiResult<T>()
    class Failure(val error: Throwable) : ApiResult<Nothing>()
}

/** The match score a speech-to-text match replies with. */
class SpeechToTextMatchResult(val score: Double? = null)

/** POSTs a body and reads the reply; an HTTP error or failed call is a [ApiResult.Failure]. */
class AsyncRepository {
    suspend fun invoke(headers: Map<String, String>, path: String, body: RequestBody): ApiResult<SpeechToTextMatchResult> =
        NetworkRepo.customApiCall(path, "post", headers, body).mapCatching { response ->
            response.use {
                check(it.isSuccessful) { "HTTP ${it.code}" }
                Gson().fromJson(it.body!!.string(), SpeechToTextMatchResult::class.java)
            }
        }.fold({ ApiResult.Success(it) }, { ApiResult.Failure(it) })
}

/** "yes"/"true" is true, "no"/"false" false, anything else [default]. */
fun asBoolean2(default: Boolean, value: String?): Boolean = when (value?.lowercase()) {
    "yes", "true" -> true
    "no", "false" -> false
    else -> default
}
