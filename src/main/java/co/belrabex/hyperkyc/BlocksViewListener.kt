package co.belrabex.hyperkyc

/** Told by a blocks view's hidden input when it gains or loses focus. */
interface BlocksViewListener {
    fun onFocusChanged(hasFocus: Boolean)
}
