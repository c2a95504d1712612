/*
 * Draws a box model made of a hull, a turret on top, a gun and eight small side blocks, and
 * rotates it by roll, pitch and yaw angles using OpenGL ES 2.0 inside a GLSurfaceView. Callers
 * push angles through updatePose or resetPose, which hand them to the inner renderer under its
 * lock. The GL thread reads those angles each frame to build the model rotation. When the surface
 * is created, the renderer copies every vertex, color and index array into direct buffers and
 * links one shader program. Each frame it multiplies projection, camera and rotation into a single
 * matrix and draws every part with it.
 */
package com.example.ARMIBOT

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.AttributeSet

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * JvmOverloads generates a (Context) and a (Context, AttributeSet) constructor, so the view can be
 * built in code or inflated from layout XML.
 */
class CarPoseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GLSurfaceView(context, attrs) {

    /**
     * Created once in init and used from two threads: the caller's thread through updatePose and
     * setLightState, and the GL thread through the renderer callbacks. This is why its rotation
     * setter is synchronized.
     */
    private val renderer: TankRenderer
    /**
     * Copies of the last angles given to updatePose or resetPose; onDrawFrame reads only the
     * renderer's own copies.
     */
    private var roll = 0f
    private var pitch = 0f
    private var yaw = 0f
    /**
     * Assigning these properties directly changes only the view's flags; setLightState is the path
     * that also updates the renderer's copies.
     */
    var isFrontLightOn: Boolean = false
    var isMiddleLightOn: Boolean = false
    var isRearLightOn: Boolean = false

    init {
        // Must run before setRenderer, so that the context GLSurfaceView creates accepts the
        // GLES20 calls and the GLSL shaders used below.
        setEGLContextClientVersion(2)
        renderer = TankRenderer()
        // setRenderer starts the GL thread that calls onSurfaceCreated, onSurfaceChanged and
        // onDrawFrame; renderMode can only be set after this point.
        setRenderer(renderer)
        // With continuous rendering the view redraws every frame on its own, so a new pose appears
        // on the next frame even without requestRender.
        renderMode = RENDERMODE_CONTINUOUSLY // Автоматическое обновление
    }

    /**
     * Keeps the angles locally and passes them to the renderer's synchronized setter; onDrawFrame
     * turns them into the model rotation on its next run.
     */
    fun updatePose(roll: Float, pitch: Float, yaw: Float) {
        this.roll = roll
        this.pitch = pitch
        this.yaw = yaw
        renderer.updateRotation(roll, pitch, yaw)
        requestRender()
    }

    /**
     * Zeroes both the view's and the renderer's angles, which leaves only the fixed 90-degree X
     * turn that onDrawFrame always applies.
     */
    fun resetPose() {
        roll = 0f
        pitch = 0f
        yaw = 0f
        renderer.updateRotation(0f, 0f, 0f)
        requestRender()
    }

    /**
     * Holds all geometry and GL state. Except for updateRotation and setLightState, its methods
     * run on the GL thread through GLSurfaceView callbacks, and the buffers and program exist only
     * after onSurfaceCreated.
     */
    private inner class TankRenderer : Renderer {

        // Шейдеры
        private val vertexShaderCode = """
            uniform mat4 uMVPMatrix;
            attribute vec4 vPosition;
            attribute vec4 aColor;
            varying vec4 vColor;
            void main() {
                gl_Position = uMVPMatrix * vPosition;
                vColor = aColor;
            }
        """.trimIndent()

        /**
         * The vertex shader above multiplies each position by uMVPMatrix and passes the per-vertex
         * color on; this fragment shader writes that interpolated color unchanged. There is no
         * lighting, so faces differ only by the grey values in the color arrays. The names
         * vPosition, aColor and uMVPMatrix must match the lookups in onDrawFrame.
         */
        private val fragmentShaderCode = """
            precision mediump float;
            varying vec4 vColor;
            void main() {
                gl_FragColor = vColor;
            }
        """.trimIndent()

        // Вершины кузова (3D коробка)
        private val bodyCoords = floatArrayOf(  // Ширина ~1.4, высота ~0.6, длина ~2.0
            -0.7f, -0.3f, 1.0f, 0.7f, -0.3f, 1.0f, 0.7f, 0.3f, 1.0f, -0.7f, 0.3f, 1.0f, // передняя грань
            -0.7f, -0.3f, -1.0f, 0.7f, -0.3f, -1.0f, 0.7f, 0.3f, -1.0f, -0.7f, 0.3f, -1.0f, // задняя грань
            -0.7f, -0.3f, -1.0f, -0.7f, -0.3f, 1.0f, -0.7f, 0.3f, 1.0f, -0.7f, 0.3f, -1.0f, // левая грань
            0.7f, -0.3f, -1.0f, 0.7f, -0.3f, 1.0f, 0.7f, 0.3f, 1.0f, 0.7f, 0.3f, -1.0f, // правая грань
            -0.7f, 0.3f, -1.0f, 0.7f, 0.3f, -1.0f, 0.7f, 0.3f, 1.0f, -0.7f, 0.3f, 1.0f, // верхняя грань
            -0.7f, -0.3f, -1.0f, 0.7f, -0.3f, -1.0f, 0.7f, -0.3f, 1.0f, -0.7f, -0.3f, 1.0f  // нижняя грань
        )
        /**
         * One RGBA color per vertex, 4 floats each, so 24 vertices give 96 floats. Each run of 16
         * floats colors one face of four vertices, in the same order as bodyCoords.
         */
        private val bodyColors = floatArrayOf(  // Оттенки серого по граням
            0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f,
            0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f,
            0.3f, 0.3f, 0.3f, 1f, 0.3f, 0.3f, 0.3f, 1f, 0.3f, 0.3f, 0.3f, 1f, 0.3f, 0.3f, 0.3f, 1f,
            0.3f, 0.3f, 0.3f, 1f, 0.3f, 0.3f, 0.3f, 1f, 0.3f, 0.3f, 0.3f, 1f, 0.3f, 0.3f, 0.3f, 1f,
            0.4f, 0.4f, 0.4f, 1f, 0.4f, 0.4f, 0.4f, 1f, 0.4f, 0.4f, 0.4f, 1f, 0.4f, 0.4f, 0.4f, 1f,
            0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f
        )
        /**
         * Each face uses four consecutive vertices k..k+3, split into the triangles (k, k+1, k+2)
         * and (k, k+2, k+3). Six faces give 12 triangles and 36 indices, which is the count passed
         * to glDrawElements. The hull spans x ±0.7, y ±0.3 and z ±1.0.
         */
        private val bodyIndices = shortArrayOf(
            0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 8, 9, 10, 8, 10, 11,
            12, 13, 14, 12, 14, 15, 16, 17, 18, 16, 18, 19, 20, 21, 22, 20, 22, 23
        )

        // Вершины турели (коробка, сдвинутая вверх)
        private val turretCoords = floatArrayOf(  // Размер 0.6 x 0.3 x 0.6
            -0.3f, 0.3f, -0.3f, 0.3f, 0.3f, -0.3f, 0.3f, 0.6f, -0.3f, -0.3f, 0.6f, -0.3f,
            -0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.6f, 0.3f, -0.3f, 0.6f, 0.3f,
            -0.3f, 0.3f, 0.3f, -0.3f, 0.3f, -0.3f, -0.3f, 0.6f, -0.3f, -0.3f, 0.6f, 0.3f,
            0.3f, 0.3f, 0.3f, 0.3f, 0.3f, -0.3f, 0.3f, 0.6f, -0.3f, 0.3f, 0.6f, 0.3f,
            -0.3f, 0.6f, 0.3f, 0.3f, 0.6f, 0.3f, 0.3f, 0.6f, -0.3f, -0.3f, 0.6f, -0.3f,
            -0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, 0.3f, -0.3f, -0.3f, 0.3f, -0.3f
        )
        /**
         * Same 96-float layout as bodyColors, with one grey shade per turret face.
         */
        private val turretColors = floatArrayOf(  // Темно-серый с вариациями
            0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f,
            0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f,
            0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f,
            0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f,
            0.35f, 0.35f, 0.35f, 1f, 0.35f, 0.35f, 0.35f, 1f, 0.35f, 0.35f, 0.35f, 1f, 0.35f, 0.35f, 0.35f, 1f,
            0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f
        )
        /**
         * Same face split as bodyIndices. The turret spans y from 0.3 to 0.6, so its bottom face
         * lies on the hull's top face at y = 0.3.
         */
        private val turretIndices = shortArrayOf(
            0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 8, 9, 10, 8, 10, 11,
            12, 13, 14, 12, 14, 15, 16, 17, 18, 16, 18, 19, 20, 21, 22, 20, 22, 23
        )

        // Вершины ствола (прямоугольный, вперед от турели)
        private val gunCoords = floatArrayOf(  // Размер 1.0 по z, 0.24x0.1 сечение
            -0.12f, 0.4f, -0.3f, 0.12f, 0.4f, -0.3f, 0.12f, 0.5f, -0.3f, -0.12f, 0.5f, -0.3f,
            -0.12f, 0.4f, -1.3f, 0.12f, 0.4f, -1.3f, 0.12f, 0.5f, -1.3f, -0.12f, 0.5f, -1.3f,
            -0.12f, 0.4f, -1.3f, -0.12f, 0.4f, -0.3f, -0.12f, 0.5f, -0.3f, -0.12f, 0.5f, -1.3f,
            0.12f, 0.4f, -1.3f, 0.12f, 0.4f, -0.3f, 0.12f, 0.5f, -0.3f, 0.12f, 0.5f, -1.3f,
            -0.12f, 0.5f, -1.3f, 0.12f, 0.5f, -1.3f, 0.12f, 0.5f, -0.3f, -0.12f, 0.5f, -0.3f,
            -0.12f, 0.4f, -1.3f, 0.12f, 0.4f, -1.3f, 0.12f, 0.4f, -0.3f, -0.12f, 0.4f, -0.3f
        )
        /**
         * Per-face greys for the gun, laid out like bodyColors.
         */
        private val gunColors = floatArrayOf(  // Серый с вариациями
            0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f,
            0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f, 0.2f, 0.2f, 0.2f, 1f,
            0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f,
            0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f,
            0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f, 0.25f, 0.25f, 0.25f, 1f,
            0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f
        )
        /**
         * Same split as bodyIndices. The gun runs along z from -0.3, the turret's face, to -1.3,
         * reaching 0.3 beyond the hull end at z = -1.0. It sits at y 0.4 to 0.5, within the
         * turret's height.
         */
        private val gunIndices = shortArrayOf(
            0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 8, 9, 10, 8, 10, 11,
            12, 13, 14, 12, 14, 15, 16, 17, 18, 16, 18, 19, 20, 21, 22, 20, 22, 23
        )

        // Вершины колес: по четыре с каждого борта (x = -0.75 и x = 0.75)
        private val wheelCoordsList = listOf(
            floatArrayOf(
                -0.75f, -0.35f, 0.7f,
                -0.75f, -0.35f, 0.5f,
                -0.75f, -0.15f, 0.5f,
                -0.75f, -0.15f, 0.7f,  // Передняя
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.15f, -0.5f,
                -0.75f, -0.15f, -0.7f,  // Задняя
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, 0.7f,
                -0.75f, -0.15f, 0.7f,
                -0.75f, -0.15f, -0.7f,  // Левая
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, 0.7f,
                -0.75f, -0.15f, 0.7f,
                -0.75f, -0.15f, -0.7f,  // Правая
                -0.75f, -0.15f, -0.7f,
                -0.75f, -0.15f, 0.7f,
                -0.75f, -0.15f, 0.7f,
                -0.75f, -0.15f, -0.7f,  // Верхняя (центр)
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, 0.7f,
                -0.75f, -0.35f, 0.7f,
                -0.75f, -0.35f, -0.7f  // Нижняя
            ),
            floatArrayOf(
                -0.75f, -0.35f, 0.3f,
                -0.75f, -0.35f, 0.1f,
                -0.75f, -0.15f, 0.1f,
                -0.75f, -0.15f, 0.3f,  // Передняя
                -0.75f, -0.35f, -0.3f,
                -0.75f, -0.35f, -0.1f,
                -0.75f, -0.15f, -0.1f,
                -0.75f, -0.15f, -0.3f,  // Задняя
                -0.75f, -0.35f, -0.3f,
                -0.75f, -0.35f, 0.3f,
                -0.75f, -0.15f, 0.3f,
                -0.75f, -0.15f, -0.3f,  // Левая
                -0.75f, -0.35f, -0.3f,
                -0.75f, -0.35f, 0.3f,
                -0.75f, -0.15f, 0.3f,
                -0.75f, -0.15f, -0.3f,  // Правая
                -0.75f, -0.15f, -0.3f,
                -0.75f, -0.15f, 0.3f,
                -0.75f, -0.15f, 0.3f,
                -0.75f, -0.15f, -0.3f,  // Верхняя (центр)
                -0.75f, -0.35f, -0.3f,
                -0.75f, -0.35f, 0.3f,
                -0.75f, -0.35f, 0.3f,
                -0.75f, -0.35f, -0.3f  // Нижняя
            ),
            floatArrayOf(
                -0.75f, -0.35f, -0.1f,
                -0.75f, -0.35f, -0.3f,
                -0.75f, -0.15f, -0.3f,
                -0.75f, -0.15f, -0.1f,  // внешняя
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.15f, -0.5f,
                -0.75f, -0.15f, -0.7f,  // внутренняя
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, -0.1f,
                -0.75f, -0.15f, -0.1f,
                -0.75f, -0.15f, -0.7f,  // левая
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, -0.1f,
                -0.75f, -0.15f, -0.1f,
                -0.75f, -0.15f, -0.7f,  // правая
                -0.75f, -0.15f, -0.7f,
                -0.75f, -0.15f, -0.1f,
                -0.75f, -0.15f, -0.1f,
                -0.75f, -0.15f, -0.7f,  // верхняя
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, -0.1f,
                -0.75f, -0.35f, -0.1f,
                -0.75f, -0.35f, -0.7f  // нижняя
            ),
            floatArrayOf(
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.15f, -0.7f,
                -0.75f, -0.15f, -0.5f,  // внешняя
                -0.75f, -0.35f, -0.7f,
                -0.75f, -0.35f, -0.9f,
                -0.75f, -0.15f, -0.9f,
                -0.75f, -0.15f, -0.7f,  // внутренняя
                -0.75f, -0.35f, -0.9f,
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.15f, -0.5f,
                -0.75f, -0.15f, -0.9f,  // левая
                -0.75f, -0.35f, -0.9f,
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.15f, -0.5f,
                -0.75f, -0.15f, -0.9f,  // правая
                -0.75f, -0.15f, -0.9f,
                -0.75f, -0.15f, -0.5f,
                -0.75f, -0.15f, -0.5f,
                -0.75f, -0.15f, -0.9f,  // верхняя
                -0.75f, -0.35f, -0.9f,
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.35f, -0.5f,
                -0.75f, -0.35f, -0.9f  // нижняя
            ),
            floatArrayOf(
                0.75f, -0.35f, 0.7f,
                0.75f, -0.35f, 0.5f,
                0.75f, -0.15f, 0.5f,
                0.75f, -0.15f, 0.7f,  // Передняя
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, -0.5f,
                0.75f, -0.15f, -0.5f,
                0.75f, -0.15f, -0.7f,  // Задняя
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, 0.7f,
                0.75f, -0.15f, 0.7f,
                0.75f, -0.15f, -0.7f,  // Левая
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, 0.7f,
                0.75f, -0.15f, 0.7f,
                0.75f, -0.15f, -0.7f,  // Правая
                0.75f, -0.15f, -0.7f,
                0.75f, -0.15f, 0.7f,
                0.75f, -0.15f, 0.7f,
                0.75f, -0.15f, -0.7f,  // Верхняя (центр)
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, 0.7f,
                0.75f, -0.35f, 0.7f,
                0.75f, -0.35f, -0.7f  // Нижняя
            ),
            floatArrayOf(
                0.75f, -0.35f, 0.3f,
                0.75f, -0.35f, 0.1f,
                0.75f, -0.15f, 0.1f,
                0.75f, -0.15f, 0.3f,  // Передняя
                0.75f, -0.35f, -0.3f,
                0.75f, -0.35f, -0.1f,
                0.75f, -0.15f, -0.1f,
                0.75f, -0.15f, -0.3f,  // Задняя
                0.75f, -0.35f, -0.3f,
                0.75f, -0.35f, 0.3f,
                0.75f, -0.15f, 0.3f,
                0.75f, -0.15f, -0.3f,  // Левая
                0.75f, -0.35f, -0.3f,
                0.75f, -0.35f, 0.3f,
                0.75f, -0.15f, 0.3f,
                0.75f, -0.15f, -0.3f,  // Правая
                0.75f, -0.15f, -0.3f,
                0.75f, -0.15f, 0.3f,
                0.75f, -0.15f, 0.3f,
                0.75f, -0.15f, -0.3f,  // Верхняя (центр)
                0.75f, -0.35f, -0.3f,
                0.75f, -0.35f, 0.3f,
                0.75f, -0.35f, 0.3f,
                0.75f, -0.35f, -0.3f  // Нижняя
            ),
            floatArrayOf(
                0.75f, -0.35f, -0.1f,
                0.75f, -0.35f, -0.3f,
                0.75f, -0.15f, -0.3f,
                0.75f, -0.15f, -0.1f,  // внешняя
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, -0.5f,
                0.75f, -0.15f, -0.5f,
                0.75f, -0.15f, -0.7f,  // внутренняя
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, -0.1f,
                0.75f, -0.15f, -0.1f,
                0.75f, -0.15f, -0.7f,  // левая
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, -0.1f,
                0.75f, -0.15f, -0.1f,
                0.75f, -0.15f, -0.7f,  // правая
                0.75f, -0.15f, -0.7f,
                0.75f, -0.15f, -0.1f,
                0.75f, -0.15f, -0.1f,
                0.75f, -0.15f, -0.7f,  // верхняя
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, -0.1f,
                0.75f, -0.35f, -0.1f,
                0.75f, -0.35f, -0.7f  // нижняя
            ),
            floatArrayOf(
                0.75f, -0.35f, -0.5f,
                0.75f, -0.35f, -0.7f,
                0.75f, -0.15f, -0.7f,
                0.75f, -0.15f, -0.5f,  // внешняя
                0.75f, -0.35f, -0.7f,
                0.75f, -0.35f, -0.9f,
                0.75f, -0.15f, -0.9f,
                0.75f, -0.15f, -0.7f,  // внутренняя
                0.75f, -0.35f, -0.9f,
                0.75f, -0.35f, -0.5f,
                0.75f, -0.15f, -0.5f,
                0.75f, -0.15f, -0.9f,  // левая
                0.75f, -0.35f, -0.9f,
                0.75f, -0.35f, -0.5f,
                0.75f, -0.15f, -0.5f,
                0.75f, -0.15f, -0.9f,  // правая
                0.75f, -0.15f, -0.9f,
                0.75f, -0.15f, -0.5f,
                0.75f, -0.15f, -0.5f,
                0.75f, -0.15f, -0.9f,  // верхняя
                0.75f, -0.35f, -0.9f,
                0.75f, -0.35f, -0.5f,
                0.75f, -0.35f, -0.5f,
                0.75f, -0.35f, -0.9f  // нижняя
            )
        )
        /**
         * Shared by every block: prepareBuffers copies this one array into a separate buffer for
         * each block, so wheelCBs[i] always pairs with wheelVBs[i].
         */
        private val wheelColor = floatArrayOf(  // Темно-серый с вариациями для колес
            0.05f, 0.05f, 0.05f, 1f, 0.05f, 0.05f, 0.05f, 1f, 0.05f, 0.05f, 0.05f, 1f, 0.05f, 0.05f, 0.05f, 1f,
            0.05f, 0.05f, 0.05f, 1f, 0.05f, 0.05f, 0.05f, 1f, 0.05f, 0.05f, 0.05f, 1f, 0.05f, 0.05f, 0.05f, 1f,
            0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f,
            0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f, 0.1f, 0.1f, 0.1f, 1f,
            0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f, 0.15f, 0.15f, 0.15f, 1f,
            0.0f, 0.0f, 0.0f, 1f, 0.0f, 0.0f, 0.0f, 1f, 0.0f, 0.0f, 0.0f, 1f, 0.0f, 0.0f, 0.0f, 1f
        )  // 24 вершины
        /**
         * The same 36-index face split as the hull, reused for every block.
         */
        private val wheelIndices =
            shortArrayOf(  // По два треугольника на каждую четверку вершин
                0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7, 8, 9, 10, 8, 10, 11, 12, 13, 14, 12, 14, 15, 16, 17, 18, 16, 18, 19, 20, 21, 22, 20, 22, 23
            )

        // Буферы
        private lateinit var bodyVB: FloatBuffer
        /**
         * These lateinit buffers are assigned in prepareBuffers from onSurfaceCreated, which
         * GLSurfaceView runs before the first onDrawFrame; reading one any earlier would throw.
         */
        private lateinit var bodyCB: FloatBuffer
        private lateinit var bodyIB: ShortBuffer
        private lateinit var turretVB: FloatBuffer
        private lateinit var turretCB: FloatBuffer
        private lateinit var turretIB: ShortBuffer
        private lateinit var gunVB: FloatBuffer
        private lateinit var gunCB: FloatBuffer
        private lateinit var gunIB: ShortBuffer
        /**
         * Parallel lists in which entry i of each comes from wheelCoordsList[i]. onDrawFrame walks
         * wheelVBs.indices, so all three lists must stay the same length.
         */
        private val wheelVBs = mutableListOf<FloatBuffer>()
        private val wheelCBs = mutableListOf<FloatBuffer>()
        private val wheelIBs = mutableListOf<ShortBuffer>()

        // Shader program
        private var shaderProgram = 0

        // Матрицы
        private val mvpMatrix = FloatArray(16)
        /**
         * Filled with a perspective frustum in onSurfaceChanged.
         */
        private val projMatrix = FloatArray(16)
        /**
         * Camera matrix, also set in onSurfaceChanged.
         */
        private val viewMatrix = FloatArray(16)
        private val modelMatrix = FloatArray(16)
        /**
         * Rebuilt from identity every frame, so angles never accumulate across frames.
         */
        private val rotMatrix = FloatArray(16)
        /**
         * Holds view × rotation, because multiplyMM's result array must not overlap its inputs.
         */
        private val tempMatrix = FloatArray(16)

        // Вращение
        private var roll = 0f
        /**
         * Values are in degrees; onDrawFrame applies pitch and yaw negated and roll as given.
         */
        private var pitch = 0f
        private var yaw = 0f

        /**
         * Written only by setLightState.
         */
        private var frontLight: Boolean = false
        private var middleLight: Boolean = false
        private var rearLight: Boolean = false
        /**
         * Runs on the GL thread each time a surface and context are created. All GL objects are
         * made here rather than in the constructor, because a context exists only on that thread.
         */
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1f)
            // Without the depth test, parts would cover each other in draw order: the hull is
            // drawn first, so faces behind it could paint over nearer ones.
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)

            // Rebuilds all client-side buffers, and compileShaders then makes a new program for
            // the new context.
            prepareBuffers()
            compileShaders()
        }

        /**
         * Runs after creation and on every size change, so the aspect ratio follows rotation of
         * the screen.
         */
        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            // For example, 1080 x 1920 gives 0.5625, so the near plane spans x ±0.5625 and y ±1,
            // which keeps square shapes square.
            val ratio = width.toFloat() / height
            // Near 3, far 10. The camera is about 5.83 from the origin and every vertex lies
            // within 1.4 of it (the gun tip is farthest), so under any rotation depths stay
            // roughly between 4.4 and 7.3, inside the clip range.
            Matrix.frustumM(projMatrix, 0, -ratio, ratio, -1f, 1f, 3f, 10f)
            // The eye is at (0, 3, 5), aimed at the origin with +y up, so the model is seen from
            // in front and about 31 degrees above.
            Matrix.setLookAtM(viewMatrix, 0, 0f, 3f, 5f, 0f, 0f, 0f, 0f, 1f, 0f)
        }

        override fun onDrawFrame(gl: GL10?) {
            // The depth buffer must be cleared each frame, or last frame's depths would hide the
            // new fragments.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

            // Вращение с yaw
            Matrix.setIdentityM(rotMatrix, 0)
            // rotateM post-multiplies, so the later rotations act on a vertex first: v' = Rx(90) ·
            // Ry(-yaw) · Rx(-pitch) · Rz(roll) · v. This fixed turn maps model -z to +y; at zero
            // angles the gun tip (0, 0.45, -1.3) lands at (0, 1.3, 0.45).
            Matrix.rotateM(rotMatrix, 0, 90f, 1f, 0f, 0f)  // X-up
            synchronized(this) {
                // Yaw and pitch enter with a flipped sign and roll unchanged, so reversing one
                // axis means changing the sign on that axis's line only.
                Matrix.rotateM(rotMatrix, 0, -yaw, 0f, 1f, 0f)
                Matrix.rotateM(rotMatrix, 0, -pitch, 1f, 0f, 0f)
                Matrix.rotateM(rotMatrix, 0, roll, 0f, 0f, 1f)
            }

            // No translation or scale is applied, so the rotation is the whole model matrix.
            Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, rotMatrix, 0)
            // mvp = projection × view × model. It is the same for every part, because parts are
            // placed by their coordinates rather than by separate transforms.
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, tempMatrix, 0)

            GLES20.glUseProgram(shaderProgram)
            // Locations are looked up by name each frame; they must match the shader source, and
            // GL returns -1 for a name it cannot find.
            val posHandle = GLES20.glGetAttribLocation(shaderProgram, "vPosition")
            val colorHandle = GLES20.glGetAttribLocation(shaderProgram, "aColor")
            val mvpHandle = GLES20.glGetUniformLocation(shaderProgram, "uMVPMatrix")
            // Uploaded once per frame; every drawPart call below uses this one matrix.
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)

            // Рисуем части
            drawPart(posHandle, colorHandle, bodyVB, bodyCB, bodyIB, bodyIndices.size)
            // Draw order between parts does not change the picture, because the depth test
            // resolves the overlaps.
            drawPart(posHandle, colorHandle, turretVB, turretCB, turretIB, turretIndices.size)
            drawPart(posHandle, colorHandle, gunVB, gunCB, gunIB, gunIndices.size)
            // Draws the eight blocks, each with its own buffers.
            for (i in wheelVBs.indices) {
                drawPart(posHandle, colorHandle, wheelVBs[i], wheelCBs[i], wheelIBs[i], wheelIndices.size)
            }
        }

        /**
         * Points both attributes at client-side buffers and draws indexed triangles. vb and cb
         * must describe the same vertices, here 24 each.
         */
        private fun drawPart(posH: Int, colH: Int, vb: FloatBuffer, cb: FloatBuffer, ib: ShortBuffer, count: Int) {
            GLES20.glEnableVertexAttribArray(posH)
            // 3 floats per vertex, 12-byte stride. createFloatBuffer leaves the position at 0, so
            // GL starts reading at the first vertex.
            GLES20.glVertexAttribPointer(posH, 3, GLES20.GL_FLOAT, false, 3 * 4, vb)
            GLES20.glEnableVertexAttribArray(colH)
            // 4 floats RGBA per vertex, 16-byte stride.
            GLES20.glVertexAttribPointer(colH, 4, GLES20.GL_FLOAT, false, 4 * 4, cb)
            // count is the number of indices, not triangles: 36 indices draw 12 triangles.
            // Unsigned shorts are enough for indices up to 23.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, ib)
        }

        /**
         * Copies every array into direct buffers that the GL draw calls can read.
         */
        private fun prepareBuffers() {
            bodyVB = createFloatBuffer(bodyCoords)
            bodyCB = createFloatBuffer(bodyColors)
            bodyIB = createShortBuffer(bodyIndices)

            turretVB = createFloatBuffer(turretCoords)
            turretCB = createFloatBuffer(turretColors)
            turretIB = createShortBuffer(turretIndices)

            gunVB = createFloatBuffer(gunCoords)
            gunCB = createFloatBuffer(gunColors)
            gunIB = createShortBuffer(gunIndices)

            // onSurfaceCreated can run again after the context is lost. Clearing keeps one entry
            // per block, instead of the lists growing and each block being drawn twice.
            wheelVBs.clear()
            wheelCBs.clear()
            wheelIBs.clear()
            for (coords in wheelCoordsList) {
                wheelVBs.add(createFloatBuffer(coords))
                wheelCBs.add(createFloatBuffer(wheelColor))
                wheelIBs.add(createShortBuffer(wheelIndices))
            }
        }

        /**
         * A direct buffer is used because GL reads native memory outside the Java heap; each float
         * takes 4 bytes.
         */
        private fun createFloatBuffer(arr: FloatArray): FloatBuffer {
            val bb = ByteBuffer.allocateDirect(arr.size * 4)
            // Native byte order lets GL read the floats the same way the device's CPU wrote them.
            bb.order(ByteOrder.nativeOrder())
            val fb = bb.asFloatBuffer()
            fb.put(arr)
            // put moves the position to the end; resetting it to 0 makes GL read from the start.
            fb.position(0)
            return fb
        }

        private fun createShortBuffer(arr: ShortArray): ShortBuffer {
            // Each short takes 2 bytes; the order and position handling match createFloatBuffer.
            val bb = ByteBuffer.allocateDirect(arr.size * 2)
            bb.order(ByteOrder.nativeOrder())
            val sb = bb.asShortBuffer()
            sb.put(arr)
            sb.position(0)
            return sb
        }

        /**
         * Links the two shaders into one program stored in shaderProgram, which onDrawFrame
         * installs every frame.
         */
        private fun compileShaders() {
            val vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
            val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
            shaderProgram = GLES20.glCreateProgram()
            GLES20.glAttachShader(shaderProgram, vertex)
            GLES20.glAttachShader(shaderProgram, fragment)
            GLES20.glLinkProgram(shaderProgram)
        }

        /**
         * Returns the shader handle for compileShaders to attach to the program.
         */
        private fun loadShader(type: Int, code: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, code)
            GLES20.glCompileShader(shader)
            return shader
        }

        /**
         * Called from CarPoseView and read in onDrawFrame, both under the renderer's lock so a
         * frame never mixes old and new angles. Values are in degrees.
         */
        @Synchronized
        fun updateRotation(r: Float, p: Float, y: Float) {
            roll = r
            pitch = p
            yaw = y
        }

        fun setLightState(front: Boolean, middle: Boolean, rear: Boolean) {
            frontLight = front
            middleLight = middle
            rearLight = rear
            // Состояние только запоминается, на отрисовку не влияет
        }

    }

    /**
     * Updates the view's flags and the renderer's copies together, and requests no redraw.
     */
    fun setLightState(front: Boolean, middle: Boolean, rear: Boolean) {
        isFrontLightOn = front
        isMiddleLightOn = middle
        isRearLightOn = rear
        renderer.setLightState(front, middle, rear)
    }
}
