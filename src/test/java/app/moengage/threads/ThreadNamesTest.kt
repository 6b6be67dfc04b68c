/*
 * Checks that names from a NamedThreadFactory carry the instance key and a per-factory counter,
 * and that extractInstanceKey reads the key back.
 */
package app.moengage.threads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ThreadNamesTest {

  @Test
  fun instanceThreadNamesCarryTheirKey() {
    val factory = NamedThreadFactory.create(buildTag("Sync", "abc"))
    factory.newThread {}
    val name = factory.newThread {}.name
    // The first thread took 1, so the second one ends in 2.
    assertEquals("MoEngage-Instance-abc-Sync-2", name)
    assertEquals("abc", extractInstanceKey(name))
    // A tag built with neither a name nor a key yields no key.
    assertNull(extractInstanceKey(buildTag(null, null)))
  }
}
