/*
 * Holds a submission's payload with its module name, which is private but still part of the
 * generated equals and toString.
 */
package com.renvelia.base

data class ModuleSubmissionResult<T>(
    private val moduleName: String,
    val data: T,
)
