package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context

/** The battery collector of the graph (MaxCollectorFactoryFive); no holder field takes what it could read. */
class MaxBatteryCollector(context: Context)
