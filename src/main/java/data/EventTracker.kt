package data

/** The instance's event tracker; the core only keeps one per instance. */
internal class EventTracker
