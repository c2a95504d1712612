/*
 * Holds helpers the other Robolectric tests share: launching MainActivity with a fixed ANDROID_ID,
 * pumping the main looper while waiting, and reading the log view. The tests here check the screen
 * itself: its views and button labels, the log, the pose reset and the light buttons. None of them
 * needs the network.
 */
package com.example.ARMIBOT

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the launcher does, with the ANDROID_ID a phone has. */
fun launchMainActivity(): MainActivity {
    // A fixed 16-character id makes the bind user and the MQTT client id predictable, which the
    // CONNECT bytes in the listener test rely on.
    Settings.Secure.putString(
        RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef"
    )
    // setup() runs create, start and resume, so onCreate has wired every button before a test
    // clicks one.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Runs the main looper until the condition holds, as OkHttp's callbacks reach it through runOnUiThread. */
fun waitFor(what: String, condition: () -> Boolean) {
    // Gives up after 10 seconds with an IllegalStateException naming what was awaited; every 20 ms
    // it idles the main looper so work posted by runOnUiThread runs.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun MainActivity.log() = findViewById<TextView>(R.id.tv_log).text.toString()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheScreen() {
        val activity = launchMainActivity()
        assertTrue(activity.findViewById<android.view.View>(R.id.carPoseView) is CarPoseView)
        assertTrue(activity.findViewById<android.view.View>(R.id.left_joystick_view) is LeftJoystickView)
        assertEquals(activity.btnMQTTConnect, activity.findViewById<Button>(R.id.btn_mqtt_connect))
        assertEquals("前灯", activity.findViewById<Button>(R.id.btn_front_light).text)
        assertEquals("中灯", activity.findViewById<Button>(R.id.btn_mid_light).text)
        assertEquals("后灯", activity.findViewById<Button>(R.id.btn_rear_light).text)
        assertEquals("姿态归零", activity.findViewById<Button>(R.id.btn_zero_pose).text)
        activity.logMessage("一")
        activity.logMessage("二")
        assertEquals("一\n二\n", activity.log())
    }

    @Test
    fun resetPoseButtonZeroesThePose() {
        val activity = launchMainActivity()
        val view = activity.findViewById<CarPoseView>(R.id.carPoseView)
        view.updatePose(10f, 20f, 30f)
        activity.findViewById<Button>(R.id.btn_zero_pose).performClick()
        for (name in listOf("roll", "pitch", "yaw")) {
            // The pose fields are private, so they are read by reflection; after updatePose(10,
            // 20, 30) the click must bring all three back to 0.
            val field = CarPoseView::class.java.getDeclaredField(name).apply { isAccessible = true }
            assertEquals(name, 0f, field.get(view))
        }
        assertTrue(activity.log().contains("姿态已归零"))
    }

    @Test
    fun eachLightButtonTogglesItsOwnLight() {
        val activity = launchMainActivity()
        val view = activity.findViewById<CarPoseView>(R.id.carPoseView)
        val front = activity.findViewById<Button>(R.id.btn_front_light)
        val rear = activity.findViewById<Button>(R.id.btn_rear_light)
        val enable = activity.getColor(R.color.status_enable)
        val disable = activity.getColor(R.color.status_disable)

        // The lights start off; the front and rear clicks turn those two on and leave the middle
        // off, and a second front click turns only the front off.
        front.performClick()
        rear.performClick()
        assertTrue(view.isFrontLightOn)
        assertFalse(view.isMiddleLightOn)
        assertTrue(view.isRearLightOn)
        assertEquals(enable, (front.background as ColorDrawable).color)

        front.performClick()
        assertFalse(view.isFrontLightOn)
        assertTrue(view.isRearLightOn)
        assertEquals(disable, (front.background as ColorDrawable).color)
        assertEquals(enable, (rear.background as ColorDrawable).color)
    }
}
