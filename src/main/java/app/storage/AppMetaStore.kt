/*
 * Declares reads and writes for a string-to-string usage-info map and an integer version number.
 */
package app.storage

interface AppMetaStore {
	
	fun getUsageInfo(): Map<String, String>
	
	fun getVersion(): Int
	
	fun storeUsageInfo(usageInfo: Map<String, String>)
	
	fun setVersion(version: Int)
}
