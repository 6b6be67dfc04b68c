package co.belrabex.hyperkyc

/** Keeps what a finished request gave until it is read. */
internal object ResponseStore {
    class ResponseHolder {
        var data: ArrayList<Any?>? = null
    }
}
