/*
 * Draws a round joystick pad and turns touches into readings for a listener. onSizeChanged centres
 * the pad and sizes both circles from the view. Touch events move the knob within the base circle
 * and report X/Y percentages, an angle and a power. Lifting or cancelling snaps the knob back to
 * the centre, sends a zero report and then a release call. The class is open and its geometry and
 * paints are protected, so subclasses can reuse them.
 */
package com.example.ARMIBOT

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

open class LeftJoystickView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    protected var centerX = 0f
    protected var centerY = 0f
    protected var joystickX = 0f
    protected var joystickY = 0f
    protected var joystickRadius = 0f
    protected var baseRadius = 0f
    private var onJoystickMoveListener: OnJoystickMoveListener? = null

    protected val basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF555555.toInt()
        style = Paint.Style.FILL
    }

    protected val joystickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF2196F3.toInt()
        style = Paint.Style.FILL
    }

    private var loopInterval = DEFAULT_LOOP_INTERVAL

    fun setOnJoystickMoveListener(listener: OnJoystickMoveListener, interval: Int) {
        onJoystickMoveListener = listener
        loopInterval = interval
    }

    fun resetPosition() {
        joystickX = centerX
        joystickY = centerY
        invalidate()
        // Sends a zero reading so the listener sees the stick at rest; on release this runs before
        // onJoystickReleased.
        onJoystickMoveListener?.onValueChanged(0f, 0f, 0, 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        joystickX = centerX
        joystickY = centerY
        // For example, a 400×300 view gives a base radius of 120 and a knob radius of 36. This
        // must run before any touch, because the touch maths divides by baseRadius.
        baseRadius = min(w, h) * 0.4f
        joystickRadius = baseRadius * 0.3f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, baseRadius, basePaint)
        canvas.drawCircle(joystickX, joystickY, joystickRadius, joystickPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val touchX = event.x
                val touchY = event.y
                val dx = touchX - centerX
                val dy = touchY - centerY
                val distance = sqrt(dx * dx + dy * dy)
                // Caps the knob at the base edge. A drag 240 px right of centre with base 120
                // leaves the knob 120 px out and reports X = 240/240×100 = 100 and power 100.
                val limitedDistance = min(distance, baseRadius)

                // 更新摇杆位置
                if (distance > 0) {
                    // The distance > 0 guard avoids dividing by zero when the touch lands exactly
                    // on the centre; the knob then keeps its last spot.
                    joystickX = centerX + (dx / distance) * limitedDistance
                    joystickY = centerY + (dy / distance) * limitedDistance
                }

                // 计算百分比 X 和 Y（拖出底盘时按边缘计算，与摇杆位置一致）
                val percentX = (dx / max(distance, baseRadius)) * 100
                // 注意这里：向上为正方向，所以y轴取反
                val percentY = -(dy / max(distance, baseRadius)) * 100

                // 计算角度（0 到 360 度）
                val angle = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toInt()
                // Example inside a base of radius 120: dx = 60 and dy = -60 give a distance of
                // about 84.9, X = 50, Y = 50, atan2 = -45° and so angle 315, and power 70. The
                // angle uses screen y (down is positive), so 315 means up-right, unlike Y, which
                // is flipped.
                val finalAngle = if (angle < 0) angle + 360 else angle

                // 计算力度（0 到 100 范围）
                val percentPower = ((limitedDistance / baseRadius) * 100).toInt()

                // 返回结果
                onJoystickMoveListener?.onValueChanged(percentX, percentY, finalAngle, percentPower)

                invalidate()
                // Returning true on ACTION_DOWN keeps the following MOVE and UP events coming to
                // this view.
                return true
            }
            // CANCEL is handled like UP, so an interrupted gesture also recentres the knob and
            // fires the release call.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                resetPosition()
                onJoystickMoveListener?.onJoystickReleased()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * x and y run from -100 to 100 with up positive, angle runs from 0 to 359, and power runs from
     * 0 to 100.
     */
    interface OnJoystickMoveListener {
        fun onValueChanged(x: Float, y: Float, angle: Int, power: Int)
        fun onJoystickReleased()
    }

    companion object {
        const val DEFAULT_LOOP_INTERVAL = 50
    }
}
