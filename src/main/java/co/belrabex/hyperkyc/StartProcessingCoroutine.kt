/*
 * Uploads a recorded video statement and then decides where the user goes next. An async block
 * calls vsV2VM.runUpload with the fragment's transaction data and two callbacks. The first updates
 * the processing label while the upload runs. The second records a failure in a shared local flag
 * and hands the error to finishWithStatus. Once the outcome is awaited, navigation runs only if
 * the view still exists, the fragment is active and no failure was reported. A NONE outcome ends
 * the flow, while any other outcome reopens the re-record screen as long as vsV2VM.attempts() is
 * below allowedAttempts, and otherwise ends the flow.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import co.belrabex.hyperkyc.ui.HKMainActivity
import java.util.Objects
import kotlinx.coroutines.async
import logging.HyperLogger

/**
 * Coroutine body for [VideoStatementV2Fragment.startProcessing]: uploads the
 * recorded statement, then either moves to the re-record screen or ends the flow.
 */
internal suspend fun VideoStatementV2Fragment.startProcessingCoroutine() {
  runOnMain {
    // The failure callback sets this flag and the navigation block checks it, so the two paths
    // stay apart and navigation never runs after finishWithStatus has handled an error.
    var failed = false
    // The async result is awaited at once, so the navigation below always sees the finished
    // outcome of runUpload.
    val outcome = async {
      vsV2VM.runUpload(
          transactionId = transactionId,
          userId = userId,
          token = token,
          uploadUrl = uploadUrl,
          startTime = startTime,
          endTime = endTime,
          wasRecording = isRecording || !isBackgrounded,
          {
            // This callback can arrive after the view is gone, so the label is only touched while
            // a view exists and the fragment is active.
            if (view != null && isFragmentActive) {
              val logLevel = HyperLogger.Level.DEBUG
              val logger = HyperLogger.getInstance()
              val logBuilder = StringBuilder()
              // Tag from the calling class, trimmed to 23 chars below API 26
              var tag =
                  (callerStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                      ?.className
                      ?.substringAfterLast('.')
                      ?: VideoStatementV2Fragment::class.java.canonicalName
                      ?: "N/A"
              // Whatever part of the class name ANONYMOUS_CLASS_PATTERN matches is removed, so the
              // tag names the enclosing class instead.
              val tagMatcher = ANONYMOUS_CLASS_PATTERN.matcher(tag)
              if (tagMatcher.find()) {
                tag = tagMatcher.replaceAll("")
              }
              // For example, a 30-character tag on API 25 keeps its first 23 characters, while on
              // API 26 and above it stays whole.
              if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
              }
              // If appendAndLog returns false, the package name is read by reflection through
              // AppGlobals, and any reflection failure leaves an empty string.
              if (!appendAndLog(
                  logBuilder, tag, " - updateVideoUploadText() called ", logger, logLevel)) {
                val packageName =
                    runCatching {
                          (Class.forName("android.app.AppGlobals")
                                  .getMethod("getInitialApplication")
                                  .invoke(null) as Application)
                              .packageName
                        }
                        .getOrDefault("")
                if (isLogcatEnabled() && packageName.contains("co.belrabex")) {
                  var logcatTag =
                      (callerStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                          ?.className
                          ?.substringAfterLast('.')
                          ?: VideoStatementV2Fragment::class.java.canonicalName
                          ?: "N/A"
                  val logcatMatcher = ANONYMOUS_CLASS_PATTERN.matcher(logcatTag)
                  if (logcatMatcher.find()) {
                    logcatTag = logcatMatcher.replaceAll("")
                  }
                  if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    logcatTag.substring(0, 23)
                  }
                }
              }
              val binding = binding
              // The default upload text is set first, so a missing or blank uploadVideoLoaderText
              // still leaves a message on screen.
              binding.tvProcessing.text = getString(R.string.hk_vsV2_processing_text_upload)
              val uploadText = nullIfBlank(textConfigs()["uploadVideoLoaderText"])
              // Configured text is parsed as HTML in legacy mode, so markup in the config is
              // rendered rather than shown literally.
              if (uploadText != null) {
                binding.tvProcessing.text =
                    HtmlCompat.fromHtml(uploadText, HtmlCompat.FROM_HTML_MODE_LEGACY)
              }
            }
          },
          { error, status, errorMessage ->
            failed = true
            // The flag is set even when the view is gone, but finishWithStatus only runs while the
            // fragment can still act on it.
            if (view != null && isFragmentActive) {
              finishWithStatus(error, status, errorMessage)
            }
          })
    }.await()

    // The view is checked again because the fragment may have been torn down while the upload was
    // awaited.
    if (view != null && isFragmentActive && !failed) {
      runOnMain {
        if (outcome == VideoStatementV2VM.ProcessingOutcome.NONE) {
          // Because the result is compared with true, both a false and a null result fall through
          // to showFailure.
          if (mainVM.resolveValue(vsV2Config.showEndState, false) == true) {
            (activity as? HKMainActivity)?.showFragment(
                LoadingFragment(),
                bundleOf("textConfigs" to textConfigs()))

            // Here resolveValue gets true as its fallback, while showEndState above uses false.
            val isSuccess = mainVM.resolveValue(vsV2Config.isSuccess, true)

            (requireActivity() as HKMainActivity)
                .updateEndState2(
                    false,
                    isSuccess,
                    false) {
                      // showFailure is passed to updateEndState2 as its trailing callback, and
                      // updateEndState2 decides when to call it.
                      mainVM.showFailure()
                    }
          } else {
            mainVM.showFailure()
          }
        } else {
          // Determine action based on attempts vs retries
          if (vsV2VM.attempts() < vsV2Config.allowedAttempts) {
            val logLevel = HyperLogger.Level.DEBUG
            val logger = HyperLogger.getInstance()
            val logBuilder = StringBuilder()
            // Tag from the calling class, trimmed to 23 chars below API 26
            var tag =
                (callerStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className
                    ?.substringAfterLast('.')
                    ?: VideoStatementV2Fragment::class.java.canonicalName
                    ?: "N/A"
            val tagMatcher = ANONYMOUS_CLASS_PATTERN.matcher(tag)
            if (tagMatcher.find()) {
              tag = tagMatcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
              tag = tag.substring(0, 23)
            }
            // In this branch the tag and " - " go into the builder first, and the outcome is part
            // of the message given to appendAndLog.
            val logPrefix = logBuilder.append(tag).append(" - ")
            val logMessage = "moveToReRecordScreen() called with: error = $outcome"
            if (!appendAndLog(logPrefix, logMessage, " ", logger, logLevel)) {
              val packageName =
                  runCatching {
                        (Class.forName("android.app.AppGlobals")
                                .getMethod("getInitialApplication")
                                .invoke(null) as Application)
                            .packageName
                      }
                      .getOrDefault("")
              if (isLogcatEnabled() && packageName.contains("co.belrabex")) {
                var logcatTag =
                    (callerStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className
                        ?.substringAfterLast('.')
                        ?: VideoStatementV2Fragment::class.java.canonicalName
                        ?: "N/A"
                val logcatMatcher = ANONYMOUS_CLASS_PATTERN.matcher(logcatTag)
                if (logcatMatcher.find()) {
                  logcatTag = logcatMatcher.replaceAll("")
                }
                if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                  logcatTag.substring(0, 23)
                }
                Objects.toString(outcome)
              }
            }
            // Stay on current screen (VideoStatementV2Fragment) and move to the
            // next re-record screen
            moveToReRecordScreen(outcome)
          } else {
            // Navigate to loading screen
            (activity as? HKMainActivity)?.showFragment(
                LoadingFragment(),
                bundleOf("textConfigs" to textConfigs()))

            // Unlike the NONE branch, the loading fragment is shown before showEndState is
            // checked, so it is also on screen when showFailure follows.
            if (mainVM.resolveValue(vsV2Config.showEndState, false) == true) {
              val isSuccess = mainVM.resolveValue(vsV2Config.isSuccess, true)
              (requireActivity() as HKMainActivity)
                  .updateEndState2(
                      false, isSuccess, false) {
                        mainVM.showFailure()
                      }
            } else {
              mainVM.showFailure()
            }
          }
        }
      }
    }
  }
}
