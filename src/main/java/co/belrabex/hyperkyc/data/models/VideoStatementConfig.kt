package co.belrabex.hyperkyc.data.models

/** Properties of a video-statement module: the checks server [url], the first statement id, the statements by id and the checks' addresses and face match parts; how often a failed check may restart the statements. */
data class VideoStatementConfig(
    val url: String,
    val start: String,
    val statements: Map<String, WorkflowModule.Properties.Statement>? = null,
    val speechToTextMatchUrl: String? = null,
    val livenessUrl: String? = null,
    val faceMatchUrl: String? = null,
    val faceMatchParams: List<FaceMatchParam>? = null,
    val selfieImagePath: String? = null,
    val isReferenceImageEnabled: Boolean = false,
    val allowedRestarts: Int = 0
) {
    /** One part of the face match request: its name, value (a text, or an image's path) and type ("string"/"image"). */
    data class FaceMatchParam(val key: String, val value: String, val type: String)
}
