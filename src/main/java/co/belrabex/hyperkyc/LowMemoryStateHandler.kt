/*
 * Saves a form's UI config and per-request state as JSON files under the given files directory, so
 * a flow can be rebuilt after its activity is destroyed. Each file operation runs through
 * CoroutineRunner.runOnMain. storeState writes only when the activity was destroyed: it clears
 * storage, then writes to the file that getStateFile picks. storeUIConfig empties the result-state
 * directory before writing the config, and retrieveUIConfig empties it again after reading, so the
 * config can be read back only once.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.coroutineScope

class LowMemoryStateHandler(private val filesDir: File) {

    var enabled = false
    var paused = false
    /** Set while the form's questions fragment is shown; a restored fragment then skips its content setup. */
    var isQuestionsFragment = false
    internal val gson = Gson()

    fun disable() {
        enabled = false
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Created on first access. It holds the UI config file and is emptied as a whole by
     * storeUIConfig, retrieveUIConfig and clearStorage.
     */
    private val resultStateDir by lazy {
        val resultSDir = File(filesDir, "/hv/hyperSnapResultState/").also {
            if (!it.exists()) it.mkdirs()
        }
        resultSDir
    }

    private val uiConfigFile by lazy {
        File(resultStateDir, "hk_ui_config.json")
    }

    /**
     * Kept apart from resultStateDir, so the directory sweeps leave it alone; clearStorage deletes
     * only hvDataFile from it.
     */
    internal val sdkResultDir by lazy {
        val sdkResultDir = File(filesDir, "hv/sdkResult").also {
            if (!it.exists()) it.mkdirs()
        }
        sdkResultDir
    }

    internal val hvDataFile by lazy {
        File(sdkResultDir, "hv_data.json")
    }

    suspend fun storeState(data: HKStateData, requestCode: String?, isActivityDestroyed: Boolean) {
        return CoroutineRunner.runOnMain {
            dLog(this, "storeState: called with data=[$data], moduleId=[$requestCode], isActivityDestroyed=[$isActivityDestroyed]")
            // While the activity is still alive, nothing is written.
            if (!isActivityDestroyed) return@runOnMain
            // Errors are logged and swallowed, so the caller can't tell whether the state was
            // saved.
            runCatching {
                // This also deletes hv_data.json and every file in the result-state directory,
                // including the stored UI config, before the new state is written.
                clearStorage()
                val stateFile = getStateFile(requestCode)
                stateFile.writeBytes(gson.toJson(data, HKStateData::class.java).toByteArray())
            }.onFailure {
                eLog(
                    this,
                    "storeState: failed to save ${HKStateData::class.java.canonicalName} state json to file",
                    it
                )
            }
        }
    }

    internal suspend fun storeUIConfig(uiConfig: DynamicFormConfigLookup): Result<Unit> {
        return CoroutineRunner.runOnMain {
            val jsonData = gson.toJson(uiConfig, DynamicFormConfigLookup::class.java)
            dLog(this, "storeUIConfig() called")
            // A failure comes back as a failed Result after logging; it is not thrown.
            kotlin.runCatching {
                // Old files are deleted first, so the config is left as the only file in the
                // directory.
                if (resultStateDir.exists()) {
                    resultStateDir.listFiles()?.forEach { it.delete() }
                }
                uiConfigFile.writeBytes(jsonData.toByteArray())
            }.onFailure {
                eLog(this, "failed saving UI config to file", it)
            }
        }
    }

    internal suspend fun retrieveUIConfig(): DynamicFormConfigLookup {
        return CoroutineRunner.runOnMain {
            if (uiConfigFile.exists()) {
                dLog(this, "retrieveUIConfig() called")
                runCatching {
                    // Stored state is dropped once the UI config has been read back
                    gson.fromJson(uiConfigFile.readText(), DynamicFormConfigLookup::class.java).also {
                        // The config file sits in this directory, so a second call finds no file
                        // and throws.
                        if (resultStateDir.exists()) {
                            resultStateDir.listFiles()?.forEach { it.delete() }
                        }
                    }
                }.onFailure {
                    eLog(this, "unable to retrieve UI config from file", it)
                    // Callers get a generic exception; the underlying read or parse error only
                    // reaches the log.
                    throw Exception("Unable to retrieve UI config from file")
                }.getOrThrow()
            } else {
                throw Exception("UI config file not found")
            }
        }
    }

    internal suspend fun getStateFile(requestCode: String?): File {
        return CoroutineRunner.runOnMain {
            // Choosing the file is handed to GetStateFileCoroutine, with this handler and the
            // request code.
            coroutineScope { GetStateFileCoroutine(this@LowMemoryStateHandler, requestCode)(this) }
        }
    }

    suspend fun clearStorage() {
        CoroutineRunner.runOnMain {
            hvDataFile.delete()
            // The steps run in this order: hv_data.json, then LowMemoryDeleteStateSuspend, then
            // the sweep of the result-state directory.
            coroutineScope { LowMemoryDeleteStateSuspend(this, this@LowMemoryStateHandler) }
            resultStateDir.listFiles()?.forEach { it.delete() }
        }
    }

    /** The web-view data saved under [moduleId] (RetrieveStateCoroutine). */
    suspend fun retrieveState(moduleId: String): HyperKycData.WebviewData = coroutineScope { RetrieveStateCoroutine(moduleId, this) }

    @Throws(HVErrorException::class)
    fun throwOnRetrievalFailure(): Nothing {
        dLog(this, "throwOnRetrievalFailure: called")
        // Always throws; the Nothing return type lets callers use it as an expression, for example
        // on the right of an elvis operator.
        throw HVErrorException(HVError(140, "Failed to retrieve state from file"), null)
    }

}
