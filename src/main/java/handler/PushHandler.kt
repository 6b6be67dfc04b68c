package handler

import app.model.SdkInstance
import app.storage.LocalRepository
import remote.RemoteRepository

/** The instance's push handler over its own remote and local repositories. */
internal class PushHandler(private val remoteRepository: RemoteRepository, private val localRepository: LocalRepository, private val sdkInstance: SdkInstance)
