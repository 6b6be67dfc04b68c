package handler

/** The instance's analytics handler; the core only keeps one per instance. */
internal class AnalyticsHandler
