package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context

/**
 * The sensor collector of the graph (MaxCollectorFactorySix); the holder's sensors section has no
 * fields, so it reads nothing.
 */
class MaxSensorCollector(context: Context)
