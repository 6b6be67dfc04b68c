package config

/** The app opts out no activity of its own by default; TrackingOptOutConfig adds the permission activities. */
fun defaultOptOutActivities(): List<String> = emptyList()
