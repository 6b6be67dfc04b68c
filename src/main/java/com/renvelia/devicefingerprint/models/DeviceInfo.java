package com.renvelia.devicefingerprint.models;

import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The session store: the SDK and submit session ids, the user id and the flow of this run. */
public final class DeviceInfo {
    private String sdkSessionId = "";
    private boolean debugMode;
    private final List<String> registeredSessionIds = new ArrayList<>();
    private String sessionId = "";
    private String userId = "";
    private String flow = "";

    public void setSdkSessionId(String id) { sdkSessionId = id; }

    public void setDebugMode(boolean enabled) { debugMode = enabled; }

    public String getSessionId() { return sessionId; }

    public void setSessionId(String id) { sessionId = id; }

    /** The session id of the run in progress. */
    public String getCurrentSessionId() { return sessionId; }

    /** Keeps each session id created for a run. */
    public void registerSessionId(String id) { registeredSessionIds.add(id); }

    public String getUserId() { return userId; }

    public void setUserId(String id) { userId = id; }

    public String getFlow() { return flow; }

    /** Stores the flow the caller names for this session. */
    public void storeSessionId(String flow) { this.flow = flow; }

    /** The id of this SDK run: the session id made at init. */
    public String getFingerprintId() { return sdkSessionId; }

    public String getDeviceId() { return Build.DEVICE; }

    /** The first IPv4 address of an interface that is up and not loopback, or "". */
    public String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** Whether a system HTTP proxy is set. */
    public boolean isProxied() {
        String host = System.getProperty("http.proxyHost");
        return host != null && !host.isEmpty();
    }

    public String getOsVersion() { return Build.VERSION.RELEASE; }
}
