/*
 * Drives ConnectWsByDeviceMacListener by hand against a fake WebSocket, with a MainActivity
 * started under Robolectric. Each test feeds one event and checks what it does to the activity:
 * its log, isMqttConnected, phoneConnectMode and the connect button's text. No network is used.
 */
package com.example.ARMIBOT

import android.widget.Button

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket

import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.encodeUtf8

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectWsByDeviceMacListenerTest {
    private val request = Request.Builder().url("http://127.0.0.1:8083/mqtt").build()
    private val sent = mutableListOf<ByteString>()
    /**
     * Text sends are refused and binary sends are kept in sent, so the test sees exactly the MQTT
     * bytes the listener writes.
     */
    private val socket = object : WebSocket {
        override fun request() = request
        override fun queueSize() = 0L
        override fun send(text: String) = false
        override fun send(bytes: ByteString) = sent.add(bytes)
        override fun close(code: Int, reason: String?) = true
        override fun cancel() {}
    }
    private val activity = launchMainActivity()
    private val listener = ConnectWsByDeviceMacListener(activity, "robot", "robotpwd")

    @Test
    fun openSendsConnectWithIdUserAndPassword() {
        listener.onOpen(socket, Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(101).message("").build())

        // The expected CONNECT ends with the client id, which is the ANDROID_ID launchMainActivity
        // sets, then the user and password, each behind a two-byte length: 0x0010 = 16, 0x0005 =
        // 5, 0x0008 = 8.
        val expected = "102d00044d51545404c0003c0010" + "0123456789abcdef".encodeUtf8().hex() +
            "0005" + "robot".encodeUtf8().hex() + "0008" + "robotpwd".encodeUtf8().hex()
        assertEquals(listOf(expected), sent.map { it.hex() })
        assertTrue(activity.isMqttConnected)
        assertEquals("MQTT", activity.phoneConnectMode)
        assertEquals("已联网", activity.findViewById<Button>(R.id.btn_mqtt_connect).text.toString())
        assertEquals("WebSocket 已连接\n✅ MQTT 登录中...\n", activity.log())
    }

    @Test
    fun connackIsLoggedAndOtherPacketsAreNot() {
        listener.onMessage(socket, "d000".decodeHex()) // PINGRESP
        listener.onMessage(socket, "20020000".decodeHex())
        assertEquals("✅ EMQX 连接成功，可以控制设备\n", activity.log())
    }

    @Test
    fun refusedConnackShowsTheLinkDown() {
        activity.isMqttConnected = true
        // The last byte of the CONNACK is the return code; 5 is logged as that number and taken as
        // a refusal.
        listener.onMessage(socket, "20020005".decodeHex()) // not authorised
        assertFalse(activity.isMqttConnected)
        assertEquals("联网", activity.btnMQTTConnect.text.toString())
        assertEquals("❌ MQTT 登录被拒绝，返回码 5\n", activity.log())
    }

    @Test
    fun failureAndCloseAreLoggedAndClearTheState() {
        // The flag is set true before each event so that its clearing can be seen.
        activity.isMqttConnected = true
        listener.onFailure(socket, java.io.IOException("refused"), null)
        assertFalse(activity.isMqttConnected)
        assertEquals("联网", activity.btnMQTTConnect.text.toString())
        activity.isMqttConnected = true
        listener.onClosed(socket, 1000, "")
        assertFalse(activity.isMqttConnected)
        assertEquals("❌ 连接失败：refused\n🔌 连接已断开\n", activity.log())
    }
}
