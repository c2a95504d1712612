/*
 * Lets the phone drive one robot. The connect button binds DEVICE_MAC to this phone's ANDROID_ID
 * over HTTP and, only if that succeeds, opens an MQTT-over-WebSocket link whose listener sets
 * isMqttConnected, which gates every send. Joystick moves and light toggles become small JSON
 * objects that publish frames as MQTT PUBLISH packets on the topic DEVICE_MAC. The light state
 * lives in CarPoseView, which the light buttons read to flip one light.
 */
package com.example.ARMIBOT

import android.app.Activity
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.TextView

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

import okio.Buffer

import org.json.JSONObject

class MainActivity : Activity() {
    /**
     * Set by the WebSocket listener: true once the socket opens, false again after a refused
     * CONNACK, a failure or a close.
     */
    var isMqttConnected = false
    var phoneConnectMode = ""
    lateinit var btnMQTTConnect: Button
    private lateinit var tvLog: TextView
    private lateinit var carPoseView: CarPoseView
    private lateinit var leftJoystickView: LeftJoystickView
    private lateinit var btnFrontLight: Button
    private lateinit var btnMidLight: Button
    private lateinit var btnRearLight: Button

    private val client = OkHttpClient()
    /** The broker's socket, open once the bind has succeeded; null before. */
    private var webSocket: WebSocket? = null

    /** The phone's 16-character ANDROID_ID: the user the device is bound to, and the MQTT client id. */
    val phoneUniqueId: String
        get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnMQTTConnect = findViewById(R.id.btn_mqtt_connect)
        tvLog = findViewById(R.id.tv_log)
        carPoseView = findViewById(R.id.carPoseView)
        leftJoystickView = findViewById(R.id.left_joystick_view)
        btnFrontLight = findViewById(R.id.btn_front_light)
        btnMidLight = findViewById(R.id.btn_mid_light)
        btnRearLight = findViewById(R.id.btn_rear_light)

        btnMQTTConnect.setOnClickListener { bindDeviceToUser() }
        findViewById<Button>(R.id.btn_zero_pose).setOnClickListener {
            carPoseView.resetPose()
            logMessage("姿态已归零")
        }
        // Each light button negates only its own light and passes the other two as CarPoseView
        // holds them, so the view is the one record of which lights are on.
        btnFrontLight.setOnClickListener {
            setLights(!carPoseView.isFrontLightOn, carPoseView.isMiddleLightOn, carPoseView.isRearLightOn)
        }
        btnMidLight.setOnClickListener {
            setLights(carPoseView.isFrontLightOn, !carPoseView.isMiddleLightOn, carPoseView.isRearLightOn)
        }
        btnRearLight.setOnClickListener {
            setLights(carPoseView.isFrontLightOn, carPoseView.isMiddleLightOn, !carPoseView.isRearLightOn)
        }

        leftJoystickView.setOnJoystickMoveListener(object : LeftJoystickView.OnJoystickMoveListener {
            override fun onValueChanged(x: Float, y: Float, angle: Int, power: Int) {
                // Whole values print without a decimal point, e.g.
                // {"x":50,"y":-0,"angle":0,"power":50}.
                publish(JSONObject().put("x", x.toDouble()).put("y", y.toDouble()).put("angle", angle).put("power", power))
            }

            // Only logs: the joystick sends an all-zero report through onValueChanged just before
            // this call, and that report is what reaches the robot.
            override fun onJoystickReleased() {
                logMessage("摇杆已回中")
            }
        }, LeftJoystickView.DEFAULT_LOOP_INTERVAL)
    }

    fun logMessage(message: String) {
        tvLog.append(message + "\n")
    }

    /**
     * The view is updated first so the next click reads the new state; all three states are
     * published, not just the one that changed.
     */
    private fun setLights(front: Boolean, middle: Boolean, rear: Boolean) {
        carPoseView.setLightState(front, middle, rear)
        showLight(btnFrontLight, front)
        showLight(btnMidLight, middle)
        showLight(btnRearLight, rear)
        logMessage("灯光：前 ${onOff(front)} 中 ${onOff(middle)} 后 ${onOff(rear)}")
        publish(JSONObject().put("front", front).put("middle", middle).put("rear", rear))
    }

    private fun showLight(button: Button, on: Boolean) {
        button.setBackgroundColor(resources.getColor(if (on) R.color.status_enable else R.color.status_disable))
    }

    private fun onOff(on: Boolean) = if (on) "开" else "关"

    /** Binds DEVICE_MAC to this phone's user; on code 200 opens the MQTT WebSocket. */
    private fun bindDeviceToUser() {
        val body = FormBody.Builder()
            .add("deviceMac", DEVICE_MAC)
            .add("userId", phoneUniqueId)
            .build()
        val request = Request.Builder().url(BIND_URL).post(body).build()
        // OkHttp runs this callback on a worker thread, so logging and opening the socket move to
        // the main thread. success follows the code in the JSON body, not the HTTP status, and is
        // false on a network or parse error.
        client.newCall(request).enqueue(BindDeviceToUserCallback { success, message ->
            runOnUiThread {
                logMessage(message)
                if (success) connectMqtt()
            }
        })
    }

    private fun connectMqtt() {
        // MQTT over WebSocket requires the subprotocol "mqtt" in this header.
        val request = Request.Builder()
            .url(MQTT_WS_URL)
            .header("Sec-WebSocket-Protocol", "mqtt")
            .build()
        webSocket = client.newWebSocket(request, ConnectWsByDeviceMacListener(this, MQTT_USER, MQTT_PWD))
    }

    /** Sends the JSON to the robot as an MQTT 3.1.1 PUBLISH (QoS 0) on the device's topic, while the link is up. */
    private fun publish(payload: JSONObject) {
        // Nothing is queued: a report made before the socket opens or after it drops is lost.
        if (isMqttConnected) webSocket?.send(mqttPublishPacket(DEVICE_MAC, payload.toString()))
    }

    companion object {
        // Settings: the bind server and the MQTT broker of stubs/ on this machine.
        const val BIND_URL = "http://127.0.0.1:8081/bindDeviceToUser"
        const val MQTT_WS_URL = "ws://127.0.0.1:8083/mqtt"
        const val MQTT_USER = "robot"
        const val MQTT_PWD = "robotpwd"
        const val DEVICE_MAC = "A4:CF:12:6B:3E:01"

        fun mqttPublishPacket(topic: String, payload: String) = Buffer().run {
            val topicBytes = topic.toByteArray()
            val payloadBytes = payload.toByteArray()
            writeByte(0x30) // PUBLISH, QoS 0
            // Remaining length: seven bits a byte, the top bit set while more bytes follow.
            var remaining = 2 + topicBytes.size + payloadBytes.size
            // E.g. a light payload of 42 bytes on the 17-byte MAC topic leaves 2 + 17 + 42 = 61,
            // one byte 0x3D; 130 would be written 0x82 (130 % 128 = 2, plus the flag) then 0x01.
            do {
                val digit = remaining % 128
                remaining /= 128
                writeByte(if (remaining > 0) digit or 0x80 else digit)
            } while (remaining > 0)
            // A two-byte big-endian length precedes the topic; QoS 0 has no packet id, so the
            // payload follows and runs to the end of the frame.
            writeShort(topicBytes.size)
            write(topicBytes)
            write(payloadBytes)
            readByteString()
        }
    }
}
