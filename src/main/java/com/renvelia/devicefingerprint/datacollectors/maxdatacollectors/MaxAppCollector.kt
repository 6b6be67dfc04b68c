package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context

/** The app collector of the graph (MaxCollectorFactoryOne); no holder field takes what it could read. */
class MaxAppCollector(context: Context)
