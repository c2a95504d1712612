/*
 * Adapts an OkHttp call to a two-argument callback. A JSON reply counts as success only when its
 * code field is 200, and its msg is passed on. An unparsable body or a network failure reports
 * false with a fixed message.
 */
package com.example.ARMIBOT

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class BindDeviceToUserCallback(private val callback: (Boolean, String) -> Unit) : Callback {
    override fun onResponse(call: Call, response: Response) {
        try {
            val jsonObject = JSONObject(response.body!!.string())
            callback(jsonObject.getInt("code") == 200, jsonObject.optString("msg"))
        } catch (e: Exception) {
            callback(false, "解析失败")
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        callback(false, "网络错误")
    }
}
