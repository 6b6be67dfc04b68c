package com.renvelia.devicefingerprint.datacollectors

/** Package names whose presence InstalledPackagesCollector reports, by kind. */
object PackageNameLists {
    /** Remote-access apps. */
    val resKeys = listOf("com.anydesk.anydeskandroid", "com.teamviewer.quicksupport.market")
    val rootKeys = listOf("com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su")
    /** Test automation. */
    val qaKeys = listOf("io.appium.uiautomator2.server", "io.appium.settings")

    /** Hooking frameworks. */
    fun deBugKeys() = listOf("de.robv.android.xposed.installer", "com.saurik.substrate")

    /** Emulator system apps. */
    fun systemKeys() = listOf("com.bluestacks.appmart", "com.google.android.launcher.layouts.genymotion")

    /** Traffic interception tools. */
    fun sslToolKeys() = listOf("com.guoshi.httpcanary", "app.greyshirts.sslcapture")
}
