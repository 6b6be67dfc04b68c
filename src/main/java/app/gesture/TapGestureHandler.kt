/*
 * Recognizes taps from MotionEvents by tracking pointer positions, counting releases and arming a
 * main-looper timeout whose runnable calls B(). h0 records the start and latest points, folds
 * earlier pointer movement into offsets when a pointer goes down or up, and calls B() once
 * movement passes any configured limit. In the undetermined state a press calls n() and the
 * timeout is armed for maxDurationMs; in the began state a release counts a tap and either calls
 * i() or rearms the timeout for maxDelayMs. The setters return this for chaining, and o0 restores
 * all their defaults.
 */
package app.gesture

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import app.gesture.d_2
import app.gesture.k_2
import kotlin.math.abs

class TapGestureHandler : d_2<TapGestureHandler>() {
    private var tapCount = 0

    /**
     * Squared so it can be compared with a squared distance without a square root; NOT_FOUND
     * leaves the distance check off.
     */
    private var maxDistSq = NOT_FOUND
    private var maxDurationMs = 500L
    private var maxDelayMs = 200L
    private var numberOfTaps = 1
    private var minNumberOfPointers = 1
    private var maxNumberOfPointers = 1
    private var startX = 0f
    private var startY = 0f

    /**
     * Movement carried over from before the latest pointer down or up, so the total displacement
     * survives the start point being reset.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Per-axis limits; the initial value equals NOT_FOUND, so no axis limit applies until a setter
     * is called.
     */
    private var maxDeltaX = Float.MIN_VALUE
    private var maxDeltaY = Float.MIN_VALUE

    /**
     * Created lazily on the main looper and shared by both timeouts, so arming one cancels
     * whatever was pending.
     */
    private var delayTimeout: Handler? = null
    private val delayRunnable = Runnable { B() }


    init {
        E0(true)
    }

    companion object {
        /**
         * Sentinel marking a limit as unset.
         */
        private const val NOT_FOUND = Float.MIN_VALUE
        private const val STATE_UNDETERMINED = 0
        private const val STATE_BEGAN = 2
    }
    override fun h0(motionEvent: MotionEvent, original: MotionEvent) {
        if (!H0(original)) {
            return
        }
        val state = Q()
        val action = original.actionMasked
        if (state == STATE_UNDETERMINED) {
            offsetX = 0f
            offsetY = 0f
            startX = k_2.a.b(original, true)
            startY = k_2.a.c(original, true)
        }
        // Example: the old pointer moved from a start of 10 to 30, then a new pointer reading
        // gives 50; offsetX gains 20 and start and last both become 50, so dx stays 20.
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
            offsetX += lastX - startX
            offsetY += lastY - startY
            lastX = k_2.a.b(original, true)
            lastY = k_2.a.c(original, true)
            startX = lastX
            startY = lastY
        } else {
            lastX = k_2.a.b(original, true)
            lastY = k_2.a.c(original, true)
        }
        // Keeps the highest pointer count seen; k0 resets it to zero between gestures.
        maxNumberOfPointers = original.pointerCount.takeIf { it > maxNumberOfPointers } ?: maxNumberOfPointers
        if (exceedsMovementThreshold()) {
            B()
            return
        }
        if (state == STATE_UNDETERMINED) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_BUTTON_PRESS) {
                n()
            }
            // Fail the gesture if it is held longer than maxDurationMs
            scheduleTapTimeout()
        } else if (state == STATE_BEGAN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_BUTTON_RELEASE) {
                handleTapRelease()
            } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_BUTTON_PRESS) {
                scheduleTapTimeout()
                return
            }
        }


    }


    fun setMaxDelay(maxDelayMs: Long): TapGestureHandler {
        this.maxDelayMs = maxDelayMs
        return this
    }

    fun setMaxDist(maxDist: Float): TapGestureHandler {
        this.maxDistSq = (maxDist * maxDist)
        return this
    }

    fun setMaxDuration(maxDurationMs: Long): TapGestureHandler {
        this.maxDurationMs = maxDurationMs
        return this
    }

    fun setMaxDeltaX(deltaX: Float): TapGestureHandler {
        maxDeltaX = deltaX
        return this
    }

    fun setMaxDeltaY(deltaY: Float): TapGestureHandler {
        maxDeltaY = deltaY
        return this
    }

    fun setMinPointers(minNumberOfPointers: Int): TapGestureHandler {
        this.minNumberOfPointers = minNumberOfPointers
        return this
    }

    fun setNumberOfTaps(number: Int): TapGestureHandler {
        this.numberOfTaps = number
        return this
    }


    override fun j(force: Boolean) {
        super.j(force)
        z()
    }

    /**
     * Clears per-gesture tap state and cancels any pending timeout.
     */
    override fun k0() {
        tapCount = 0
        maxNumberOfPointers = 0
        delayTimeout?.removeCallbacksAndMessages(null)
    }

    override fun o0() {
        super.o0()
        maxDeltaX = NOT_FOUND
        maxDeltaY = NOT_FOUND
        maxDistSq = NOT_FOUND
        maxDurationMs = 500L
        maxDelayMs = 200L
        numberOfTaps = 1
        minNumberOfPointers = 1
    }

    override fun g0() {
        delayTimeout?.removeCallbacksAndMessages(null)
    }

    private fun handleTapRelease() {
        // Reuses the handler after cancelling its pending timeout, or creates one, so the !! below
        // never sees null.
        delayTimeout?.let {
            it.removeCallbacksAndMessages(null)
        } ?: kotlin.run {
            delayTimeout = Handler(Looper.getMainLooper())
        }
        ++tapCount
        // maxNumberOfPointers holds the most pointers seen down during the gesture,
        // so any count at or above minNumberOfPointers is accepted
        if (tapCount == numberOfTaps && maxNumberOfPointers >= minNumberOfPointers) {
            i()
        } else {
            // Not done yet, so wait up to maxDelayMs for another press. With numberOfTaps 2, the
            // first release posts this delay and the second calls i(); if the pointer minimum is
            // unmet, tapCount keeps rising and this branch repeats.
            delayTimeout!!.postDelayed(delayRunnable, maxDelayMs)
        }
    }

    /**
     * Displacement is the current segment plus offsets. Example: dx 3 and dy 4 give distSq 25;
     * after setMaxDist(4) the limit is 16, so it is exceeded.
     */
    private fun exceedsMovementThreshold(): Boolean {
        val dx: Float = lastX - startX + offsetX
        if (maxDeltaX != NOT_FOUND && abs(dx) > maxDeltaX) {
            return true
        }
        val dy: Float = lastY - startY + offsetY
        if (maxDeltaY != NOT_FOUND && abs(dy) > maxDeltaY) {
            return true
        }
        val distSq: Float = dx * dx + dy * dy
        return maxDistSq != NOT_FOUND && distSq > maxDistSq
    }

    private fun scheduleTapTimeout() {
        // Cancels anything pending before posting, so only one runnable is queued at a time.
        val timeout = delayTimeout?.apply { removeCallbacksAndMessages(null) } ?: Handler(Looper.getMainLooper()).also {
            delayTimeout = it
        }
        timeout.postDelayed(delayRunnable, maxDurationMs)
    }

}
