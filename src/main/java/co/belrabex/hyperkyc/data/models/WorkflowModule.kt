package co.belrabex.hyperkyc.data.models

/** A module of the workflow, as far as the modules' code reads it. */
class WorkflowModule {
    class Properties {
        /** One statement of a video-statement module: its checks and the id of the statement after it. */
        data class Statement(val next: String? = null, val checks: Checks? = null) {
            data class Checks(
                val liveness: Check? = null,
                val faceMatch: Check? = null,
                val speechToTextMatching: Check? = null,
                val faceDetection: Check? = null
            )

            /** isSync: checked while recording; false: checked after the last statement. */
            data class Check(val enable: Boolean? = null, val isSync: Boolean? = null, val allowIfCheckFailed: Boolean? = null)
        }
    }
}
