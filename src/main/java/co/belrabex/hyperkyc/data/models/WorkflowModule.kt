package co.belrabex.hyperkyc.data.models

/** One module of a workflow (WorkflowConfig.modules): its id, its type (e.g. "form") and its properties, as far as the modules' code reads them. */
data class WorkflowModule(
    val id: String,
    val type: String,
    val properties: Properties? = null,
) {
    data class Properties(val sections: List<Section> = emptyList()) {
        data class Section(val id: String? = null, val components: List<Component> = emptyList()) {
            data class Component(val id: String? = null, val supportedFiles: List<SupportedFile> = emptyList()) {
                /** A file type a file-pick component accepts. */
                data class SupportedFile(val type: String? = null)
            }
        }

        /** One statement of a video-statement module: its checks, the id of the statement after it, its text and how long it is recorded (ms). */
        data class Statement(val next: String? = null, val checks: Checks? = null, val text: String? = null, val duration: Long? = null) {
            data class Checks(
                val liveness: Check? = null,
                val faceMatch: Check? = null,
                val speechToTextMatching: Check? = null,
                val faceDetection: Check? = null,
                val restartFrom: String? = null
            )

            /** isSync: checked while recording; false: checked after the last statement. maxOutOfFrameTime: how long (ms) the face may leave the frame. */
            data class Check(val enable: Boolean? = null, val isSync: Boolean? = null, val allowIfCheckFailed: Boolean? = null, val maxOutOfFrameTime: Long? = null)
        }
    }
}
