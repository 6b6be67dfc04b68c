package com.renvelia.behavioural

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.annotation.Keep

import com.renvelia.base.Environment
import com.renvelia.devicefingerprint.callback.BehaviourDataCallback
import com.renvelia.devicefingerprint.di.DataCollectorComponent
import com.renvelia.devicefingerprint.tools.CrashReporter
import com.renvelia.devicefingerprint.usecases.IOCoroutineDispatcher

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * [BehaviouralDataMetrics] is a singleton class that collects and monitors user interaction
 * metrics within an [Activity]. It tracks the number of characters, special characters, backspaces,
 * fields, taps, swipes, scrolls, and the total session time while providing the data through
 * a callback when the session completes.
 */
@Keep
class BehaviouralDataMetrics {
    // Delay duration for monitoring text changes and other events
    internal var delayDuration: Long = 1000

    // Counters for different user interactions
    internal var sessionStartTime: Long = 0 // Time when the session started
    internal var keystrokeCount = 0 // Counts total keystrokes
    internal var backspaceCount = 0 // Counts total backspaces
    internal var fieldCount = 0 // Counts total EditText fields found
    internal var tapCount = 0 // Counts total taps
    internal var swipeCount = 0 // Counts swipe gestures
    internal var scrollCount = 0 // Counts scrolling gestures
    internal var specialCharCount = 0 // Counts total special characters typed
    private var initialX = 0f // Stores initial X position for swipe detection
    private var initialY = 0f // Stores initial Y position for swipe detection
    private val swipeThreshold = 100 // Minimum movement to count as a swipe

    // Coroutine-related properties
    internal lateinit var coroutineScopeIO: IOCoroutineDispatcher
    private var job: Job? = null // Holds the coroutine job for data capturing

    // WeakHashMap to store TextWatchers to avoid memory leaks
    private val watcherMap = WeakHashMap<EditText, TextWatcher>()

    // Touch event listener
    private var touchListener: View.OnTouchListener? = null

    /**
     * [CharacterCountWatcher] extends [TextWatcher] to track keystrokes and backspaces
     * within a set of [EditText] elements.
     */
    class CharacterCountWatcher(
        private val editTexts: List<EditText>,
        private val metrics: BehaviouralDataMetrics
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Net removal is counted as backspaces: selecting 5 characters and typing 1 gives
            // count 5 and after 1, so 4 are added. Pure insertions and paste are never counted
            // here.
            if (count > after) {
                metrics.backspaceCount += count - after
                Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847527568187040526L), "Backspaces: ${metrics.backspaceCount}")
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * keystrokeCount is the current total length across every field in the list, not a running
         * tally. Typing "abc" and then one backspace leaves keystrokeCount 2 and backspaceCount 1.
         */
        override fun afterTextChanged(editable: Editable?) {
            // Calculate total characters entered
            val totalCharacters = editTexts.sumOf { it.text.toString().length }
            Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847527439338021646L), "Total Characters: $totalCharacters")

            // Update keystroke count excluding backspaces
            metrics.keystrokeCount = totalCharacters

            // Count special characters
            metrics.specialCharCount =
                editTexts.sumOf { metrics.countSpecialCharacters(it.text.toString()) }
            Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847527503762531086L), "Total Special Characters: ${metrics.specialCharCount}")
        }
    }

    /**
     * Injects coroutineScopeIO, which is lateinit and must be set before
     * captureBehaviouralAnalytics launches its job.
     */
    init {
        DataCollectorComponent
            .builder()
            .create(Environment.ENV_PRODUCTION)
            .inject(this)
    }

    /**
     * Attaches text watchers to all EditText elements in the activity.
     */
    internal fun attachTextWatchersToAllEditTexts(activity: Activity) {
        runCatching {
            val rootView = activity.window.decorView.rootView as ViewGroup
            val editTexts = getAllEditTexts(rootView)
            // Overwritten on each scan, so it holds the count from the latest scan.
            fieldCount = editTexts.size

            editTexts.forEach { editText ->
                if (!watcherMap.containsKey(editText)) {
                    // Returning false lets the field still take focus and place the cursor.
                    editText.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(view: View, event: MotionEvent): Boolean {
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                tapCount++
                                Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847525875969925902L), "Tap on EditText detected: $tapCount")
                            }
                            return false // Allow event to be processed further
                        }
                    })
                    // Each watcher sums over the list from this scan, so a field found in a later
                    // scan gets a watcher with that later list.
                    val watcher = CharacterCountWatcher(editTexts, this)
                    editText.addTextChangedListener(watcher)
                    watcherMap[editText] = watcher
                }
            }
        }.onFailure { CrashReporter.report(it) }
    }

    internal fun countSpecialCharacters(text: String): Int {
        // Counts non-overlapping matches of the pattern in the whole string.
        val regex = Regex(`Deobfuscator$devicefingerprint$Release`.getString(-6847528384230826766L))
        return regex.findAll(text).count()
    }

    /**
     * Detects touch events such as taps, swipes, and scrolls on the activity's root view.
     */
    private fun detectTouchEvents(activity: Activity) {
        runCatching {
            val rootView = activity.window.decorView.rootView as ViewGroup
            touchListener = object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            initialX = event.x
                            initialY = event.y
                            tapCount++
                        }
                        // A swipe needs more than 100 px on either axis between down and up. Down
                        // at (10,10) and up at (10,150) gives diffY 140, so it counts. The down
                        // was already counted as a tap.
                        MotionEvent.ACTION_UP -> {
                            val diffX = event.x - initialX
                            val diffY = event.y - initialY
                            if (kotlin.math.abs(diffX) > swipeThreshold || kotlin.math.abs(diffY) > swipeThreshold) {
                                swipeCount++
                            }
                        }
                        MotionEvent.ACTION_SCROLL -> {
                            scrollCount++
                        }
                    }
                    Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847527611136713486L), "Taps: $tapCount, Swipes: $swipeCount, Scrolls: $scrollCount")
                    // Returning false keeps the root view's normal touch handling.
                    return false
                }
            }
            // Replaces any touch listener already on the root view; disableTouchEvents sets it
            // back to null. Scrolls come as generic motion events, so they reach it through the
            // generic motion listener.
            rootView.setOnTouchListener(touchListener)
            rootView.setOnGenericMotionListener { view, event -> touchListener?.onTouch(view, event) ?: false }
        }.onFailure { CrashReporter.report(it) }
    }

    internal fun disableTouchEvents(activity: Activity) {
        runCatching {
            val rootView = activity.window.decorView.rootView as ViewGroup
            rootView.setOnTouchListener(null)
            rootView.setOnGenericMotionListener(null)
            touchListener = null
        }.onFailure { CrashReporter.report(it) }
    }

    /**
     * Recursively fetches all EditText elements inside a given ViewGroup.
     */
    private fun getAllEditTexts(viewGroup: ViewGroup): List<EditText> {
        val editTexts = mutableListOf<EditText>()
        // Depth-first in child order, so fields appear in layout order.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            when (child) {
                is EditText -> editTexts.add(child)
                is ViewGroup -> editTexts.addAll(getAllEditTexts(child))
            }
        }
        return editTexts
    }

    /**
     * Resets all collected metrics and takes the text watchers and touch listeners off the fields.
     */
    internal fun resetAllCounters() {
        specialCharCount = 0
        keystrokeCount = 0
        backspaceCount = 0
        fieldCount = 0
        tapCount = 0
        swipeCount = 0
        scrollCount = 0
        initialX = 0f
        initialY = 0f
        watcherMap.forEach { (editText, watcher) ->
            editText.removeTextChangedListener(watcher)
            editText.setOnTouchListener(null)
        }
        watcherMap.clear()
    }

    companion object {
        /**
         * Volatile makes an instance set inside the lock visible to threads that read it without
         * locking.
         */
        @Volatile
        private var INSTANCE: BehaviouralDataMetrics? = null

        /**
         * Double-checked locking: only the first caller builds the instance, and later calls skip
         * the lock.
         */
        fun getInstance(): BehaviouralDataMetrics {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BehaviouralDataMetrics().also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Captures behavioral analytics for a given activity over a specified duration.
     */
    fun captureBehaviouralAnalytics(
        targetActivity: Activity,
        userId: String,
        duration: Long,
        callback: BehaviourDataCallback
    ) {
        runCatching {
            // Clears counts and the watcher map from any earlier session before timing starts.
            resetAllCounters()
            sessionStartTime = System.currentTimeMillis()
            detectTouchEvents(targetActivity)

            // A session still running is cancelled, so it sends no result and resets nothing.
            job?.cancel()
            job = coroutineScopeIO.launch {
                // Rescans for new fields, on the main thread, until duration ms have passed. With
                // 5000 ms and a 1000 ms delay there are about five scans. A timeout yields null and
                // reporting goes on, but cancelling the job ends the coroutine at delay, so no
                // result is sent.
                withTimeoutOrNull(duration) {
                    while (isActive) {
                        withContext(Dispatchers.Main) { attachTextWatchersToAllEditTexts(targetActivity) }
                        delay(delayDuration)  // Wait before refreshing
                    }
                }
                val sessionDuration =
                    (System.currentTimeMillis() - sessionStartTime) / 1000.0 // Seconds
                val resultMap = mapOf(
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847528912511804174L) to specialCharCount,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847528985526248206L) to keystrokeCount,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847529049950757646L) to backspaceCount,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847529114375267086L) to fieldCount,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847529161619907342L) to sessionDuration,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847529230339384078L) to tapCount,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847529268994089742L) to swipeCount,
                    `Deobfuscator$devicefingerprint$Release`.getString(-6847529316238729998L) to scrollCount,
                )
                // Listeners are removed and the callback runs on the main thread. resultMap
                // already holds the values, so resetting after the callback only prepares for the
                // next session.
                withContext(Dispatchers.Main) {
                    disableTouchEvents(targetActivity)
                    callback.onComplete(resultMap)
                    resetAllCounters()
                }
            }

        // This callback removes itself only when the target activity is destroyed.
        targetActivity.application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?,
        ) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activity == targetActivity) {
                // Stops the scan loop before its timeout, so onComplete is not called for this
                // session.
                job?.cancel()
                resetAllCounters()
                Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847526773618090766L), `Deobfuscator$devicefingerprint$Release`.getString(-6847526816567763726L))
                Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847527009841292046L), `Deobfuscator$devicefingerprint$Release`.getString(-6847527052790965006L))
                targetActivity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
        override fun onActivityPaused(activity: Activity) {
            if (activity == targetActivity) {
                Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847526365596197646L), `Deobfuscator$devicefingerprint$Release`.getString(-6847526408545870606L))
                // The loop reads delayDuration on each pass, so pausing slows rescans to 2 s from
                // the next delay, and resuming restores 1 s.
                delayDuration = 2000
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity == targetActivity) {
                Log.d(`Deobfuscator$devicefingerprint$Release`.getString(-6847526026293781262L), `Deobfuscator$devicefingerprint$Release`.getString(-6847526069243454222L))
                delayDuration = 1000
            }
        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }
        override fun onActivityStarted(activity: Activity) {

        }
        override fun onActivityStopped(activity: Activity) {

        }
    })
        }.onFailure { CrashReporter.report(it) }
    }
}
