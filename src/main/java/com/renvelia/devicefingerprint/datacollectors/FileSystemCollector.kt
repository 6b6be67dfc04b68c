package com.renvelia.devicefingerprint.datacollectors

import android.content.Context

/**
 * The collector of the DataMapper and DataMonitoring slot that ContextCollectorFactory fills;
 * DataMonitoring reads its VPN state as a [NetworkCollector].
 */
class FileSystemCollector(context: Context) : NetworkCollector(context)
