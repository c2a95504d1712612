/*
 * Feeds synthetic touch events to a LeftJoystickView laid out at 400 x 300 and records each report
 * as "x y angle power" or "released". x and y are percentages of the base radius measured from the
 * center, and power is the distance as a percentage. A drag past the base is clamped to its edge,
 * and a release reports zeros first.
 */
package com.example.ARMIBOT

import android.view.MotionEvent

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeftJoystickViewTest {
    private val reports = mutableListOf<String>()
    private lateinit var view: LeftJoystickView

    @Before
    fun setUp() {
        view = LeftJoystickView(RuntimeEnvironment.getApplication())
        view.setOnJoystickMoveListener(object : LeftJoystickView.OnJoystickMoveListener {
            override fun onValueChanged(x: Float, y: Float, angle: Int, power: Int) {
                reports.add("%.1f %.1f %d %d".format(x, y, angle, power))
            }

            override fun onJoystickReleased() {
                reports.add("released")
            }
        }, LeftJoystickView.DEFAULT_LOOP_INTERVAL)
        // 400 x 300: center (200, 150), base radius 120.
        view.layout(0, 0, 400, 300)
    }

    private fun touch(action: Int, x: Float, y: Float) =
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun touchReportsOffsetAngleAndPower() {
        touch(MotionEvent.ACTION_DOWN, 260f, 150f) // right, half way
        touch(MotionEvent.ACTION_MOVE, 200f, 90f) // up: y is positive upward, the angle follows screen y
        touch(MotionEvent.ACTION_MOVE, 140f, 210f) // down-left
        // E.g. the down-left touch is 60 px off on each axis of 120, so x = -50 and y = -50, power
        // = √(50² + 50²) ≈ 70.7, reported as 70, and the angle is 135.
        assertEquals(listOf("50.0 -0.0 0 50", "0.0 50.0 270 50", "-50.0 -50.0 135 70"), reports)
    }

    @Test
    fun dragBeyondTheBaseStopsAtItsEdge() {
        touch(MotionEvent.ACTION_MOVE, 440f, -90f) // up-right, twice the base radius on each axis
        // Clamped to the radius of 120, the point lies 120/√2 ≈ 84.9 px along each axis, which is
        // 70.7 % each, and power is 100.
        assertEquals(listOf("70.7 70.7 315 100"), reports)
    }

    @Test
    fun releaseReportsZerosThenReleased() {
        touch(MotionEvent.ACTION_MOVE, 260f, 150f)
        reports.clear()
        touch(MotionEvent.ACTION_UP, 260f, 150f)
        assertEquals(listOf("0.0 0.0 0 0", "released"), reports)
    }
}
