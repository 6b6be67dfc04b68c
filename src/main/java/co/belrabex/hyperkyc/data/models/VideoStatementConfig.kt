package co.belrabex.hyperkyc.data.models

/** Properties of a video-statement module: the checks server [url], the first statement id and the statements by id. */
data class VideoStatementConfig(
    val url: String,
    val start: String,
    val statements: Map<String, WorkflowModule.Properties.Statement>? = null,
    val speechToTextMatchUrl: String? = null
)
