package com.renvelia.base.extensions

import Jg.o_2
import of.s_2

fun <T> o_2<in T>.resumeSafely(value: T) {
	// When a() returns false the value is dropped and nothing resumes.
	if (this.a()) {
		this.resumeWith(s_2.b(value))
	}
}
