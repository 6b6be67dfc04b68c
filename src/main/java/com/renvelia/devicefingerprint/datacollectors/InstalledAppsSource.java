/*
 * Declares getters for app metadata: a version string that may throw NameNotFoundException, an
 * install time as a long, and two lists of app records that are never null.
 */
package com.renvelia.devicefingerprint.datacollectors;

import android.content.pm.PackageManager;

import com.renvelia.devicefingerprint.models.devicedataholder.SelectAppInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface InstalledAppsSource {
    @NotNull
    String getAppVersion() throws PackageManager.NameNotFoundException;

    long getInstallTime();

    @NotNull
    List<SelectAppInfo> getSelectAppInfos();

    @NotNull
    List<PackageTimestamp> getAppInfos();
}
