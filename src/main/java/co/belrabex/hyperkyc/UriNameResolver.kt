package co.belrabex.hyperkyc

import android.content.res.AssetManager
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import com.google.gson.Gson

object UriNameResolver {
    /**
     * The web-core page: the assets' `web_core/index.html` with `web_core/webCore.min.js` inlined
     * at `<!--webCore-->`, and at `<!--config-->` a script setting `window.hyperKycRemoteConfig`
     * to [remoteConfig] followed by [initScript].
     */
    fun buildHtml(assets: AssetManager, remoteConfig: HSRemoteConfig, initScript: String): String {
        val page = assets.open("web_core/index.html").bufferedReader().use { it.readText() }
        val webCore = assets.open("web_core/webCore.min.js").bufferedReader().use { it.readText() }
        val config = "window.hyperKycRemoteConfig = ${Gson().toJson(remoteConfig)};\n$initScript"
        return page.replace("<!--config-->", "<script>$config</script>")
            .replace("<!--webCore-->", "<script>$webCore</script>")
    }

    /** The name under which the page knows the captured file at [path]: the file's name. */
    fun resolve(path: String): String = path.substringAfterLast('/')
}
