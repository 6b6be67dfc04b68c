package database

/** A query: the columns to read, an optional filter (null reads every row), order and row limit (-1: none). */
class QueryParams(
    val columnNames: Array<String>,
    val whereClause: WhereClause?,
    val orderBy: String? = null,
    val limit: Int = -1
)
