package co.belrabex.hyperkyc

/** What the device checks look for: system mount points, root files and the packages of root and hooking tools. */
internal object MountOptionsHolder {
    val mountPoints = listOf("/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc")
    val rootFilePaths = listOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
        "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su",
    )
    val packageNames = listOf("com.noshufou.android.su", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.topjohnwu.magisk")
    val extraPackageNames = listOf("com.thirdparty.superuser", "com.yellowes.su", "com.kingroot.kinguser", "com.kingo.root")
    val hookPackageNames = listOf("de.robv.android.xposed.installer", "com.saurik.substrate", "org.lsposed.manager")
}
