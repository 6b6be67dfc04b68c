package com.renvelia.devicefingerprint.models.devicedataholder

/** Whether more than one app can capture images, and those apps' packages. */
data class CameraInjectionInfo(val multipleCameraApps: Boolean, val cameraApps: List<String>)
