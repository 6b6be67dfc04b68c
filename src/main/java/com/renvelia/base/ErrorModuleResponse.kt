/*
 * Holds a failed module's name together with its error text, as used by ModuleResultError.
 */
package com.renvelia.base

data class ErrorModuleResponse(val moduleName: String, val errorMessage: String)
