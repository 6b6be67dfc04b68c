// Stand-in for MoEngage's NotificationConfig (MoEngage isn't served).
package P9

/** The notification icons: small and large drawable ids. */
data class m_2(val smallIcon: Int, val largeIcon: Int)
