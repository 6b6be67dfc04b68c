package database

import adapter.DbAdapter

/** An instance's two stores: its preferences and its database. */
class DataAccessor(private val preferenceStore: PreferenceStore, val dbAdapter: DbAdapter) {
    fun getPreferenceStore(): PreferenceStore = preferenceStore
}
