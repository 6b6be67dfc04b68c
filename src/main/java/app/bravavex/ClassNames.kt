package app.bravavex

import app.time.TypeNames
import kotlin.reflect.KClass

/**
 * Caches the computed name per Kotlin class.
 *
 * - Repeated calls are answered from the cache.
 */
private val nameCache: MutableMap<KClass<*>, String> = TypeNames.Default.knownNames()

fun KClass<*>.className(): String {
    // A miss computes the name and stores it, so later calls read the cache.
    return nameCache[this] ?: computeClassName()
}

fun KClass<*>.computeClassName(): String {
    val name = TypeNames.Default.nameOf(this)
    nameCache[this] = name
    return name
}
