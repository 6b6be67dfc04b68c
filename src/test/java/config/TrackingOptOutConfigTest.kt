/*
 * Round-trips a TrackingOptOutConfig through kotlinx.serialization JSON and checks that the
 * decoded copy equals the original.
 */
package config

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class TrackingOptOutConfigTest {

  @Test
  fun roundTripKeepsPermissionActivityOptedOut() {
    val config = TrackingOptOutConfig(true, false, listOf("a.Main", "a.Main"))
    val copy = Json.decodeFromString<TrackingOptOutConfig>(Json.encodeToString(config))
    assertEquals(config, copy)
    // The duplicated input name appears once, and the permission activity is present though it was
    // never passed in.
    assertEquals(setOf("a.Main", "com.moengage.pushbase.internal.activity.PermissionActivity"), copy.optedOutActivityNames)
  }
}
