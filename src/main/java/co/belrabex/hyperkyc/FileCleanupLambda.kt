/*
 * Resets the session recorder each time it is invoked; the file argument is not used.
 */
package co.belrabex.hyperkyc

import java.io.File

import co.belrabex.hyperkyc.HVSessionRecorder

object FileCleanupLambda : (File) -> Unit {
    override fun invoke(file: File) {
        HVSessionRecorder.reset()
    }
}
