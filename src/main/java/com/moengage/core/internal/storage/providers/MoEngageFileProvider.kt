/*
 * Exposes files through the androidx FileProvider using FileProviderResources.PATHS as its path
 * configuration, with no behaviour of its own.
 */
package com.moengage.core.internal.storage.providers

import androidx.annotation.Keep
import androidx.core.content.FileProvider
import resources.FileProviderResources

@Keep
internal class MoEngageFileProvider :
    FileProvider(FileProviderResources.PATHS)
