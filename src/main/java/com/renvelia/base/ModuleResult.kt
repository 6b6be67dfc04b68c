/*
 * Models one module submission's outcome as either a typed success payload or an error response.
 * Each toString prints a short "Success(...)" or "Error(...)" form.
 */
package com.renvelia.base

sealed class ModuleResult {
    data class ModuleResultSuccess<T>(val response: ModuleSubmissionResult<T>) : ModuleResult() {
        override fun toString(): String = "Success(response=$response)"
    }

    data class ModuleResultError(
        val error: ErrorModuleResponse,
    ) : ModuleResult() {
        override fun toString(): String = "Error(error=$error)"
    }
}
