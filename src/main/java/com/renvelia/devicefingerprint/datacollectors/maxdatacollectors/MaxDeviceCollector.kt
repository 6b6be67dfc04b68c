package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context

/** The device collector of the graph (MaxCollectorFactoryFour); no holder field takes what it could read. */
class MaxDeviceCollector(context: Context)
