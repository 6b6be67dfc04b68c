package resources

import com.bramenia.R

/** The resources of the SDK's file provider. */
object FileProviderResources {
  /** The paths it shares: the app's files and cache folders. */
  val PATHS: Int
    get() = R.xml.moe_file_paths
}
