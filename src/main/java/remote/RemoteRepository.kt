package remote

/** The instance's remote repository over its API manager. */
internal class RemoteRepository(private val apiManager: ApiManager)
