package listeners

/** Told whether the user's data was deleted. */
fun interface DeleteUserListener {
    fun onResult(isSuccess: Boolean)
}
