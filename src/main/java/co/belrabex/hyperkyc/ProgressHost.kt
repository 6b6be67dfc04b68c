package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope

/** A screen that shows an upload's progress; [scope] runs its view updates. */
interface ProgressHost {
    val scope: CoroutineScope
}
