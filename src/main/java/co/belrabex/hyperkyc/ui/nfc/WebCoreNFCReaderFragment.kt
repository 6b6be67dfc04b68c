package co.belrabex.hyperkyc.ui.nfc

import android.content.Intent
import android.os.Bundle
import android.view.View
import co.belrabex.hyperkyc.ShowButtonsCoroutine
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import com.google.gson.JsonObject
import org.json.JSONObject

/**
 * The web core's NFC reader: reads the chip as [NFCReaderFragment] does, takes the module's settings
 * from the web core's workflow and answers the page with the card's data, or with the error once no
 * retry is left; skip answers the read's status as the module's data.
 */
class WebCoreNFCReaderFragment : NFCReaderFragment() {

    private val webCore get() = requireActivity() as HKWebCoreActivity

    /** The failed read's code (120 offers skip only). */
    val requestCode: Int get() = statusCode

    val config: Config get() = config()

    override fun config(): Config {
        val workflow = webCore.viewModel().gson.fromJson(webCore.viewModel().workflowJson ?: "{}", JsonObject::class.java)
        val module = workflow.getAsJsonArray("modules")?.map { it.asJsonObject }?.firstOrNull { it.get("id")?.asString == uiState.tag }
        val auth = module?.getAsJsonObject("authentication")?.entrySet()?.associate { it.key to it.value.asString }
        return Config(auth, module?.get("showSkipButton")?.asBoolean ?: false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnSkip.setOnClickListener { webCore.close(WebViewNativeResponse(data = skippedData().toString())) }
    }

    override fun showButtons(visible: Boolean) = ShowButtonsCoroutine(this, visible).showButtons()

    override fun sendResult(result: JSONObject?) = webCore.close(
        if (result != null) WebViewNativeResponse(data = result.toString())
        else WebViewNativeResponse(errorCode = errorCode, errorMessage = errorMessage)
    )

    /** A tag intent that reached the web core: a new read, with the buttons hidden meanwhile. */
    fun onTagIntent(intent: Intent) {
        readAttempt = -1
        readData = null
        readError = null
        if (view != null) showButtons(false)
        nfcAdapter.parseIntent(intent, config().authentication.orEmpty(), NFCResultCallback(this))
    }
}
