/*
 * Wraps one Gson instance so it can be injected as a dependency.
 */
package com.renvelia.devicefingerprint.usecases

import com.google.gson.Gson

internal class GsonHolder(val gson: Gson)
