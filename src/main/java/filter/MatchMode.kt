package filter

/** How an array filter combines the results for its values. */
enum class MatchMode { ALL_OF, ANY_OF }
