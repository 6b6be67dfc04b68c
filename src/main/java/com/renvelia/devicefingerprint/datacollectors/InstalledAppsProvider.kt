package com.renvelia.devicefingerprint.datacollectors

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.renvelia.base.PermissionChecker
import com.renvelia.devicefingerprint.models.devicedataholder.SelectAppInfo
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.tools.ShellCommandRunner
import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release` as Deobfuscator
import java.io.File

class InstalledAppsProvider(
	private val packageManager: PackageManager,
	private val context: Context,
) : InstalledAppsSource {
	override fun getInstallTime(): Long {
			try {
				val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
				// -1 marks an unknown install time, distinct from any real epoch-millisecond
				// value.
				return packageInfo?.firstInstallTime ?: -1
			} catch (e: Throwable) {
				CrashReporter.report(e)
				return -1
			}
		}

	override fun getAppInfos(): List<PackageTimestamp> {
		return try {
			val packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
			// A package counts as non-system when FLAG_SYSTEM is clear; a null applicationInfo
			// throws at !! and the whole result becomes empty, not just that entry.
			val nonSystemPackages = packages.filter {
				(it.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == 0
			}
			nonSystemPackages.map {
				PackageTimestamp(
					it.packageName,
					it.firstInstallTime,
				)
			}
		} catch (e: Throwable) {
			CrashReporter.report(e)
			emptyList()
		}
	}

	override fun getAppVersion(): String {
		val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
		return try {
			packageInfo?.versionName ?: Deobfuscator.getString(-6847495385997091598L)
		} catch (e: Throwable) {
			CrashReporter.report(e)
			Deobfuscator.getString(-6847495381702124302L)
		}
	}

	override fun getSelectAppInfos(): List<SelectAppInfo> {
		return try {
			// mapNotNull drops packages PermissionChecker reports as not installed, giving at most
			// one entry per known package.
			knownPackages.mapNotNull { packageName ->
				if (PermissionChecker.isPackageInstalled(packageManager, packageName)) {
					val packageInfo = packageManager.getPackageInfo(packageName, 0)
					val firstInstall = packageInfo?.firstInstallTime ?: -1
					val lastUpdate = packageInfo?.lastUpdateTime ?: -1
					// Holds the output lines of stat run on the package's shared-storage data
					// directory, the same path getAppDataLastModified reads.
					val statInfo: List<String?>? =
						ShellCommandRunner.runCommandLines(
							"stat " +
									"/storage/self/primary/Android/data/" +
									packageName
						)
					SelectAppInfo(
						packageName = packageName,
						firstInstallTime = firstInstall,
						lastUpdateTime = lastUpdate,
						appStrorageLastModifyTime = getAppDataLastModified(packageName),
						stat = statInfo
					)
				} else {
					null
				}
			}
		} catch (e: Throwable) {
			CrashReporter.report(e)
			emptyList()
		}
	}

	companion object {
		private val knownPackages = listOf(Deobfuscator.getString(-6847495523436045070L))

		/**
		 * File.lastModified returns 0 rather than throwing when the directory is missing or
		 * unreadable, so -1 appears only when an exception is raised.
		 */
		private fun getAppDataLastModified(packageName: String): Long {
			try {
				// Construct the file path for the app's storage directory
				val appDirectoryPath = "/storage/self/primary/Android/data/$packageName"

				// Create a File object for the directory
				val appDirectory = File(appDirectoryPath)

				// Get and return the last modified timestamp in milliseconds
				return appDirectory.lastModified()
			} catch (e: Throwable) {
				CrashReporter.report(e)
			}
			// Return -1 if there's an error
			return -1
		}
	}
}
