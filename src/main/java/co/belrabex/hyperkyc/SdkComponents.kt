package co.belrabex.hyperkyc

/** Parts shared by the SDK's screens: the audio recorder of the statement being recorded. */
class SdkComponents private constructor() {
    var partialAudioRecorder: PartialAudioRecorder? = null

    companion object {
        private val instance = SdkComponents()

        @JvmStatic
        fun getInstance(): SdkComponents = instance
    }
}
