package com.renvelia.devicefingerprint.models.devicedataholder

/** The app set id and its scope; the default stands for "not available". */
data class AppSetId(val id: String = "", val scope: Int = -1)
