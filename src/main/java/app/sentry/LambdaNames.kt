package app.sentry

import java.util.regex.Pattern

// Matches one or more trailing "$<digits>" groups.
val lambdaSuffixPattern = Pattern.compile("(\\\$\\d+)+\$")
val lazyFalse by lazy { false }
/**
 * Always true; both values are computed once, on first access.
 */
val lazyNegated by lazy { !lazyFalse }
