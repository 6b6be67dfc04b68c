package database

/** A SQL selection with its `?` arguments. */
class WhereClause(val selection: String, val selectionArgs: Array<String>)
