/*
 * Tests how applyConfig fills SentryAndroidOptions from a config holding package filters and
 * read-only tags, and how the beforeSend callback it installs keeps or drops events. A kept event
 * is raised to FATAL, marked unhandled and given the app log as an attachment. An event whose
 * throwable or thread dump names none of the filters is dropped. One test instead reads the global
 * Sentry state that application start-up sets up.
 */
package app.sentry

import app.belvera.BelveraConfig
import io.sentry.Attachment
import io.sentry.Hint
import io.sentry.Sentry
import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.SentryException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SentryOptionsTest {

  /**
   * Each call builds fresh options for environment prod with release 1.2, so no test sees
   * another's callback or tags.
   */
  private fun options(vararg filters: String) = SentryAndroidOptions().apply {
    applyConfig("prod", BelveraConfig(filters.toList(), hashMapOf("release" to "1.2")))
  }

  @Test
  fun readOnlyTagsAreCopiedWithTheVersionTag() {
    val tags = mapOf("release" to "1.2")
    val options = SentryAndroidOptions().apply { applyConfig("prod", BelveraConfig(emptyList(), tags)) }
    assertEquals("3.0.0", options.tags["belvera_sdk_version"])
    // The version tag is added only to the options' own tags; the map passed in must be left as it
    // was.
    assertEquals(mapOf("release" to "1.2"), tags)
  }

  @Test
  fun appStartInitialisesSentryWithTheConfig() {
    // Idling 100 ms lets the application's start-up code initialise Sentry before its scopes are
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val options = Sentry.getCurrentScopes().options
    assertTrue(Sentry.isEnabled())
    assertEquals("3.0.0", options.tags["belvera_sdk_version"])
    // The environment follows isReleaseBuild: release for a release build, debug otherwise.
    assertEquals(if (RuntimeEnvironment.getApplication().isReleaseBuild()) "release" else "debug", options.environment)
  }

  @Test
  fun keptEventIsFatalUnhandledWithLogFile() {
    val options = options("app.sentry")
    assertEquals("https://public-key@o0.ingest.sentry.io/0", options.dsn)
    assertEquals("1.2", options.release)
    assertEquals("3.0.0", options.tags["belvera_sdk_version"])
    assertTrue(options.isAnrEnabled && options.isAttachScreenshot)
    assertFalse(options.isEnableAutoSessionTracking)

    // The event needs one SentryException entry so beforeSend has a mechanism to mark as
    // unhandled.
    val event = SentryEvent(IllegalStateException("boom")).apply { exceptions = listOf(SentryException()) }
    val hint = Hint()
    // A kept event is changed in place and the same instance is returned.
    assertSame(event, options.beforeSend!!.execute(event, hint))
    assertEquals(SentryLevel.FATAL, event.level)
    assertEquals(false, event.exceptions!![0].mechanism!!.isHandled)
    assertTrue(hint.attachments.single().pathname!!.endsWith("app.log"))
  }

  @Test
  fun eventsOutsideTheFiltersAreDropped() {
    val options = options("com.elsewhere")
    // A throwable raised in this test's package matches no frame under com.elsewhere, so the event
    // is dropped.
    assertNull(options.beforeSend!!.execute(SentryEvent(IllegalStateException()), Hint()))
    // An event with no throwable is dropped as well.
    assertNull(options.beforeSend!!.execute(SentryEvent(), Hint()))
    // A thread dump that names no filter drops the event before its throwable is looked at.
    val dump = Hint().apply { threadDump = Attachment.fromThreadDump("main at app.other".toByteArray()) }
    assertNull(options("app.sentry").beforeSend!!.execute(SentryEvent(IllegalStateException()), dump))
  }
}
