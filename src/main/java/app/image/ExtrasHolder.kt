package app.image

/**
 * A holder for arbitrary key-value pairs.
 */
interface ExtrasHolder {
    /**
     * Returns the value associated with the given key in this extra properties holder. The value may have a different
     * type since it is up to the user to specify the desired type.
     *
     * @param key The key whose associated value is to be returned.
     * @param <E> The expected type of the associated value.
     * @return The value associated with the given key.
     */
    fun <E> getExtra(key: String): E

    /**
     * Associates a value with a key. The value may be of any type.
     *
     * @param key          The key that identifies this value.
     * @param value        The extra data as a raw object.
     */
    fun <E : Any?> putExtra(key: String, value: E)

    /**
     * @return a map of all the extra properties.
     */
    fun getExtras(): Map<String, Any?>

    /**
     * Associates a collection of extra properties to this object.
     *
     * @param extras The extra properties to be set.
     */
    fun setExtras(extras: Map<String, Any?>)
}
