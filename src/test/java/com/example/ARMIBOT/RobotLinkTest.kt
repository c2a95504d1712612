/*
 * Runs the app against the bind server and MQTT broker started on this machine. One test does a
 * real bind and login, and another has a real subscriber that must receive what the joystick and a
 * light button publish. The last one checks the PUBLISH framing without any network.
 */
package com.example.ARMIBOT

import android.view.MotionEvent
import android.widget.Button

import okio.ByteString.Companion.encodeUtf8

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2 to 4 against the servers of stubs/, which the test command starts. */
@RunWith(RobolectricTestRunner::class)
class RobotLinkTest {
    private fun connect(): MainActivity {
        val activity = launchMainActivity()
        activity.btnMQTTConnect.performClick()
        // Blocks until the CONNACK line appears in the log, so callers can publish at once; the
        // click starts the chain of bind, socket and CONNECT.
        waitFor("CONNACK") { activity.log().contains("EMQX 连接成功") }
        return activity
    }

    @Test
    fun connectBindsThenLogsIntoTheBroker() {
        val activity = connect()
        val log = activity.log()
        assertTrue(log, log.startsWith("设备 ${MainActivity.DEVICE_MAC} 已绑定\nWebSocket 已连接\n"))
        assertEquals("已联网", activity.btnMQTTConnect.text.toString())
        assertTrue(activity.isMqttConnected)
    }

    @Test
    fun joystickAndLightsReachTheRobot() {
        // The subscriber runs line-buffered on the device's topic with the app's broker login,
        // stops after 3 messages or 20 seconds, and with -d prints SUBACK and other packet lines
        // among the payloads.
        val robot = ProcessBuilder(
            "stdbuf", "-oL", "mosquitto_sub", "-d", "-h", "127.0.0.1", "-p", "1883", "-u", MainActivity.MQTT_USER,
            "-P", MainActivity.MQTT_PWD, "-t", MainActivity.DEVICE_MAC, "-C", "3", "-W", "20"
        ).redirectErrorStream(true).start()
        val lines = robot.inputStream.bufferedReader()
        // Publishing only after the SUBACK matters: QoS 0 messages sent before the subscription
        // exists are not delivered to it.
        while (!lines.readLine().contains("SUBACK")) continue

        val activity = connect()
        val joystick = activity.findViewById<LeftJoystickView>(R.id.left_joystick_view)
        // Same geometry as the view test, so the touch at (260, 150) gives the half-way-right
        // report.
        joystick.layout(0, 0, 400, 300)
        joystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260f, 150f, 0))
        joystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 260f, 150f, 0))
        activity.findViewById<Button>(R.id.btn_mid_light).performClick()

        // readLines returns once the subscriber exits after its third message; the filter keeps
        // the JSON payloads and drops the debug lines.
        val received = lines.readLines().filter { it.startsWith("{") }
        assertEquals(
            listOf(
                """{"x":50,"y":-0,"angle":0,"power":50}""",
                """{"x":0,"y":0,"angle":0,"power":0}""",
                """{"front":false,"middle":true,"rear":false}"""
            ), received
        )
    }

    @Test
    fun publishPacketHeaderLengthTopicPayload() {
        val short = MainActivity.mqttPublishPacket("ab", "{}")
        assertEquals("30060002" + "ab{}".encodeUtf8().hex(), short.hex())
        // 2 + 2 + 200 = 204 bytes remain: 204 = 76 + 1 * 128, written 0xCC 0x01.
        val long = MainActivity.mqttPublishPacket("ab", "x".repeat(200))
        assertEquals("30cc010002", long.substring(0, 5).hex())
        assertEquals(1 + 2 + 204, long.size)
    }
}
