/*
 * Declares one getter returning a CameraInjectionInfo, annotated as never null.
 */
package com.renvelia.devicefingerprint.datacollectors;

import com.renvelia.devicefingerprint.models.devicedataholder.CameraInjectionInfo;

import org.jetbrains.annotations.NotNull;

public interface CameraInfoSource {
    @NotNull
    CameraInjectionInfo getCameraInfo();
}
