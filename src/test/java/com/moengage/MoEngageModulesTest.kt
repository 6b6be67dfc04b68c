/*
 * Checks two pieces resolved at run time. First, the FileProvider declared for the app's authority
 * maps a cache file under the moe_cache path and serves its bytes back through the content
 * resolver. Second, the campaigns-core handler class can be created reflectively from its name
 * alone and reports one module entry.
 */
package com.moengage

import androidx.core.content.FileProvider
import java.io.File
import models.ModuleInfo
import modules.ModuleInfoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MoEngageModulesTest {

  @Test
  fun fileProviderSharesAFileUnderItsPaths() {
    val app = RuntimeEnvironment.getApplication()
    val authority = "com.bramenia.moengage.provider"
    // Acquiring a client makes Robolectric create the manifest provider before getUriForFile looks
    // it up. The client is closed at once because only the side effect matters.
    app.contentResolver.acquireContentProviderClient(authority)!!.close() // the system installs it
    val file = File(app.cacheDir, "banner.txt").apply { writeText("banner") }
    val uri = FileProvider.getUriForFile(app, authority, file)
    // The cache directory is exposed under the moe_cache segment, so the URI is the authority,
    // then moe_cache, then the file name.
    assertEquals("content://$authority/moe_cache/banner.txt", uri.toString())
    assertEquals("banner", app.contentResolver.openInputStream(uri)!!.reader().readText())
  }

  @Test
  fun campaignsCoreLoadsByNameAsTheSdkDoes() {
    // newInstance needs a public no-argument constructor, because nothing but the class name is
    // known at this point.
    val handler = Class.forName("com.moengage.campaigns.core.internal.CampaignsCoreHandlerImpl")
        .newInstance() as ModuleInfoProvider
    assertEquals(listOf(ModuleInfo("campaigns-core", "1.2.0", true)), handler.getModuleInfo())
  }
}
