package com.renvelia.base.extensions

import kotlinx.coroutines.CancellableContinuation

fun <T> CancellableContinuation<in T>.resumeSafely(value: T) {
	// When isActive is false the value is dropped and nothing resumes.
	if (this.isActive) {
		this.resumeWith(Result.success(value))
	}
}
