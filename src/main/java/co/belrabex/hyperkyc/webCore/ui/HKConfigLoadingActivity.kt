package co.belrabex.hyperkyc.webCore.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.logging.Logger
import co.belrabex.hyperkyc.BaseActivity
import co.belrabex.hyperkyc.HkConfigLoadingBinding
import co.belrabex.hyperkyc.LoadRemoteConfigCoroutine2
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.HyperKycViewModel
import kotlinx.coroutines.launch

/**
 * Loads the app's remote config before a workflow ([LoadRemoteConfigCoroutine2]) and starts the
 * workflow it names: [HKWebCoreActivity] when `useWebCore`, else [HKMainActivity]. The workflow gets
 * this activity's Intent and answers its caller. A failed load shows the retry screen (111).
 */
class HKConfigLoadingActivity : BaseActivity() {
    val viewModel: HyperKycViewModel by viewModels()
    var retryCount = 0
    val cancelled: Boolean get() = isFinishing
    private lateinit var binding: HkConfigLoadingBinding

    override fun getInsetContentId(): Int = R.id.HKMainActivityContent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hk_activity_main)
        binding = HkConfigLoadingBinding.bind(contentView)
        setupLoader(binding.lavWorkflowLoader)
        load()
    }

    private fun load() {
        val startTime = System.currentTimeMillis()
        lifecycleScope.launch { LoadRemoteConfigCoroutine2(startTime, binding) }
    }

    fun logFetchStatus(status: String, out_ms: Long, t: Throwable?, reason: String?) {
        Logger.getInstance().log(Logger.LogLevel.INFO, "remoteConfig fetch $status in $out_ms ms ${reason ?: t?.message ?: ""}")
    }

    /** Shows the retry screen with [description] (retry loads again), or hides it. */
    fun showRetry(shouldShow: Boolean, statusCode: Int? = null, description: String? = null) {
        if (!shouldShow) return showErrorRetry(false)
        showErrorScreen(true, statusCode, description) { retryCount++; load() }
    }

    fun startFlow(remoteConfig: HSRemoteConfig) {
        val workflow = if (remoteConfig.useWebCore) HKWebCoreActivity::class.java else HKMainActivity::class.java
        startActivity(Intent(intent).setClass(this, workflow).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT).putExtra(EXTRA_REMOTE_CONFIG, remoteConfig))
        finish()
    }

    companion object {
        /** The loaded [HSRemoteConfig] in the Intent of the workflow started. */
        const val EXTRA_REMOTE_CONFIG = "hyperKycRemoteConfig"
    }
}
