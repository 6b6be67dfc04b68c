package com.renvelia.devicefingerprint.datacollectors

import android.content.Context

/** The collector of DataMapper's factoryB slot; no holder field takes what it could read. */
class FingerprintSignalCollector(context: Context)
