package campaigns

/** A campaign's shown count, when it was last shown, and the update before. */
class StateUpdate(val count: Int, val lastShownTime: Long, val lastUpdated: Long)
