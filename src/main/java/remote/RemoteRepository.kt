package remote

import network.ApiManager

/** The instance's remote repository over its API manager. */
internal class RemoteRepository(private val apiManager: ApiManager)
