package com.renvelia.devicefingerprint

import androidx.annotation.Keep

import com.renvelia.base.models.BureauConfig

@Keep
object BureauApiWithBB {

    /**
     * Same setup as BureauAPI.init, but with debugEnabled = true. It returns nothing, so it cannot be
     * chained.
     */
    fun initWithBB(config: BureauConfig) {
        BureauAPIInternal.initialize(
            config,
            debugEnabled = true
        )
    }

    /**
     * Without an instance, this returns false with an empty string and getOrCreateSessionId is not
     * called.
     */
    fun setEventIdForBBIfEmpty(): Pair<Boolean, String> {
        return if (BureauAPIInternal.instance != null) {
           BureauAPIInternal.getOrCreateSessionId()
        } else Pair(false, "")
    }
}
