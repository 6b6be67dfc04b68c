package co.belrabex.hyperkyc.ui.models

/** Where a request to the workflow server stands, as the loading and retry screens show it. */
sealed class NetworkUIState<out T> {
    object Loading : NetworkUIState<Nothing>()

    class Success<T>(val data: T) : NetworkUIState<T>()

    /** The server answered with an error. */
    class Failed(val t: Throwable?, val reason: String?) : NetworkUIState<Nothing>()

    /** The server could not be reached. */
    object NetworkFailure : NetworkUIState<Nothing>()
}
