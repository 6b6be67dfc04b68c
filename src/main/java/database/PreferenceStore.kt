package database

import android.content.SharedPreferences

/** An instance's key-value preferences; each put is applied at once. */
class PreferenceStore(private val prefs: SharedPreferences) {
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)
}
