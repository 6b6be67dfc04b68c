package com.renvelia.devicefingerprint.datacollectors.maxdatacollectors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.renvelia.devicefingerprint.tools.report

/** The names of the device's sensors. */
class MaxSensorCollector(private val context: Context) {
    fun getSensorNames(): List<String> = try {
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .getSensorList(Sensor.TYPE_ALL).map { it.name }
    } catch (t: Throwable) {
        t.report()
        emptyList()
    }
}
