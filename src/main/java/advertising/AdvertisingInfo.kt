package advertising

/**
 * Contains information related to advertising, such as the advertising ID
 * and the status of ad tracking.
 *
 * @property advertisingId The advertising ID of the user's device.
 * @property limitAdTrackingEnabled Indicates whether the user has enabled ad tracking limitation.
 */
public class AdvertisingInfo(public val advertisingId: String, public val limitAdTrackingEnabled: Int)
