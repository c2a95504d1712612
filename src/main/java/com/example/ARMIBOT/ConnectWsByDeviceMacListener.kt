/*
 * Speaks MQTT over an OkHttp WebSocket for MainActivity. Once the socket opens, it marks the
 * activity connected, then builds and sends an MQTT CONNECT packet by hand with the phone's unique
 * id and the given user and password. Incoming messages are checked only for a CONNACK. A refusal,
 * a socket failure or a close each run showDisconnected. Every callback touches activity state
 * through runOnUiThread, because OkHttp calls its listeners on its own threads.
 */
package com.example.ARMIBOT

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.Buffer
import okio.ByteString

class ConnectWsByDeviceMacListener(
    private val activity: MainActivity,
    private val mqttUser: String,
    private val mqttPwd: String
) : WebSocketListener() {
    override fun onOpen(ws: WebSocket, response: Response) {
        // The UI is marked connected here, before the broker has accepted the login; a later
        // refusal in onMessage reverses it.
        activity.runOnUiThread {
            activity.isMqttConnected = true
            activity.phoneConnectMode = "MQTT"
            activity.btnMQTTConnect.text = "已联网"
            activity.btnMQTTConnect.setBackgroundColor(
                activity.resources.getColor(
                    R.color.green_text
                )
            )
            activity.logMessage("WebSocket 已连接")

            val clientId = activity.phoneUniqueId

            // === 构造 MQTT CONNECT 报文 ===
            val buffer = Buffer()
            // Fixed-header byte 0x10 is CONNECT with no flag bits. The length byte follows, then
            // the variable header and the payload.
            buffer.writeByte(0x10) // CONNECT
            val protoName = "MQTT"
            // Bit 7 announces a username and bit 6 a password; the clean-session and will bits
            // stay clear.
            val connectFlags = 0b11000000 // 有用户名和密码
            val keepAlive = 60
            val clientIdBytes = clientId.toByteArray()
            val userBytes = mqttUser.toByteArray()
            val passBytes = mqttPwd.toByteArray()

            // Counts every byte after the length byte: 2+4 for the length-prefixed protocol name,
            // 1 level byte, 1 flags byte and 2 keep-alive bytes, then each of the three strings
            // with its 2-byte length prefix. For example, a 16-byte id, a 5-byte user and an
            // 8-byte password give 10 + 18 + 7 + 10 = 45.
            val remainingLength =
                2 + protoName.length + 1 + 1 + 2 + 2 + clientIdBytes.size + 2 + userBytes.size + 2 + passBytes.size
            buffer.writeByte(remainingLength)

            buffer.writeShort(protoName.length)
            buffer.write(protoName.toByteArray())
            // Level 4 selects MQTT 3.1.1.
            buffer.writeByte(0x04) // Protocol Level
            buffer.writeByte(connectFlags)
            buffer.writeShort(keepAlive)

            // The payload must follow the order the flags announce: client id, then username, then
            // password.
            buffer.writeShort(clientIdBytes.size)
            buffer.write(clientIdBytes)

            buffer.writeShort(userBytes.size)
            buffer.write(userBytes)

            buffer.writeShort(passBytes.size)
            buffer.write(passBytes)

            // Sent as one binary frame; readByteString also drains the buffer.
            ws.send(buffer.readByteString())
            activity.logMessage("✅ MQTT 登录中...")
        }
    }

    /**
     * A CONNACK (first byte 0x20) carries the broker's return code in its fourth byte: 0 accepts
     * the login, any other value refuses it.
     */
    override fun onMessage(ws: WebSocket, bytes: ByteString) {
        // 简单判断是否是 CONNACK
        if (bytes.size >= 4 && bytes[0] == 0x20.toByte()) {
            activity.runOnUiThread {
                if (bytes[3] == 0.toByte()) {
                    activity.logMessage("✅ EMQX 连接成功，可以控制设备")
                } else {
                    showDisconnected()
                    activity.logMessage("❌ MQTT 登录被拒绝，返回码 ${bytes[3]}")
                }
            }
        }
    }

    override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
        activity.runOnUiThread {
            showDisconnected()
            activity.logMessage("❌ 连接失败：${t.message}")
        }
    }

    override fun onClosed(ws: WebSocket, code: Int, reason: String) {
        activity.runOnUiThread {
            showDisconnected()
            activity.logMessage("🔌 连接已断开")
        }
    }

    /** Undoes what onOpen shows: the flag and the connect button. */
    private fun showDisconnected() {
        activity.isMqttConnected = false
        activity.btnMQTTConnect.text = "联网"
        activity.btnMQTTConnect.setBackgroundColor(activity.resources.getColor(R.color.status_disable))
    }
}
