/*
 * AdbCollector implements this interface by delegating to SettingsProvider. There are seventeen
 * String getters (six Global, four Secure, seven System) and one Boolean check. The numeric
 * suffixes only tell same-table keys apart.
 */
package com.renvelia.devicefingerprint.datacollectors

/** Reads the fixed Global, Secure and System settings keys the collectors report. */
interface SettingsCollector {
    fun getGlobalSettingValue1(): String
    fun getGlobalSettingValue(): String
    fun getSecureSettingValue1(): String
    fun getSystemSettingValue1(): String
    fun getSystemSettingValue(): String
    fun getGlobalSettingValue3(): String
    fun getGlobalSettingValue4(): String
    fun getSystemSettingValue3(): String
    fun getSystemSettingValue4(): String
    fun getGlobalSettingValue5(): String
    fun getSystemSettingValue5(): String
    fun getSecureSettingValue(): String
    fun getSystemSettingValue6(): String
    fun getSecureSettingValue3(): String
    fun getSecureSettingValue4(): String
    fun getSystemSettingValue7(): String
    fun getGlobalSettingValue6(): String
    /**
     * This is the only member that returns a Boolean instead of a setting's String value.
     */
    fun isGlobalSettingMatchedWithStickyExtra(): Boolean
}
