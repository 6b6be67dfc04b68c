/*
 * Wraps a 2D velocity, keeping its magnitude m and a unit direction, and tests alignment by the
 * dot product of unit directions. Vectors with magnitude at or below 0.1 get a zero direction, so
 * their dot product with anything is 0. fromVelocityTracker reads velocity in pixels per second;
 * fromDirection maps bit flags to fixed axis or diagonal vectors.
 */
package app.gesture

import android.view.VelocityTracker
import kotlin.math.hypot

internal class Vector(velX: Double, velY: Double) {
    private val velX: Double = velX
    private val velY: Double = velY
    val m: Double

    private val normVecX :Double
    private val normVecY :Double

    init {
        m = hypot(velX, velY)
        // Example: (3, 4) gives m 5 and direction (0.6, 0.8); the diagonal (1, -1) normalizes to
        // about (0.707, -0.707).
        normVecX = if (m > MAG_THRESHOLD) velX / m else 0.0
        normVecY = if (m > MAG_THRESHOLD) velY / m else 0.0
    }

    /*
         Return scalar product of two normalized vectors. It requires them to be normalized in order
         to give proper values.
        */
    private fun dot(v: Vector): Double {
        return normVecX * v.normVecX + normVecY * v.normVecY
    }

    fun isAlignedWith(v: Vector, threshold: Double): Boolean {
        // The threshold acts as a cosine, so 0.9 accepts directions within roughly 25 degrees.
        return dot(v) > threshold
    }

    companion object {
        private const val MAG_THRESHOLD = 0.1
        private val LEFT = Vector(-1.0, 0.0)
        private val RIGHT = Vector(1.0, 0.0)
        private val UP = Vector(0.0, -1.0)
        private val DOWN = Vector(0.0, 1.0)
        private val UP_RIGHT = Vector(1.0, -1.0)
        private val DOWN_RIGHT = Vector(1.0, 1.0)
        private val UP_LEFT = Vector(-1.0, -1.0)
        private val DOWN_LEFT = Vector(-1.0, 1.0)
        private val NONE = Vector(0.0, 0.0)

        fun fromVelocityTracker(velocityTracker: VelocityTracker): Vector {
            velocityTracker.computeCurrentVelocity(1000)
            val velX = velocityTracker.xVelocity.toDouble()
            val velY = velocityTracker.yVelocity.toDouble()
            return Vector(velX, velY)
        }

        /**
         * Unlisted combinations such as 3 or 12 fall through to NONE.
         */
        fun fromDirection(direction: Int): Vector {
            // Direction flags: 1 right, 2 left, 4 up, 8 down; diagonals are their sums
            return when (direction) {
                1 -> RIGHT
                2 -> LEFT
                4 -> UP
                5 -> UP_RIGHT
                6 -> UP_LEFT
                8 -> DOWN
                9 -> DOWN_RIGHT
                10 -> DOWN_LEFT
                else -> NONE
            }
        }
    }
}
