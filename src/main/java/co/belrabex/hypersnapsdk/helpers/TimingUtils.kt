package co.belrabex.hypersnapsdk.helpers

/** Time stamps for the SDK's events. */
class TimingUtils {
    fun getNowTime(): Long = System.currentTimeMillis()
}
