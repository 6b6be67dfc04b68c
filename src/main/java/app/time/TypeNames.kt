package app.time

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Names of Kotlin classes, for caches keyed by class. */
class TypeNames private constructor() {
    companion object Default {
        /** A new, empty map that callers on any thread may share. */
        fun knownNames(): MutableMap<KClass<*>, String> = ConcurrentHashMap()

        /** The class's full JVM name. */
        fun nameOf(type: KClass<*>): String = type.java.name
    }
}
