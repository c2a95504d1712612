/*
 * Calls BindDeviceToUserCallback directly with hand-built responses and a failure, and checks the
 * (success, message) pair it reports: the code inside the JSON body decides whatever the HTTP
 * status, and a body that isn't JSON, lacks a code or never arrives gives false with a fixed
 * message.
 */
package com.example.ARMIBOT

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.junit.Assert.assertEquals
import org.junit.Test

class BindDeviceToUserCallbackTest {
    private val request = Request.Builder().url("http://127.0.0.1/bindDeviceToUser").build()
    private val call = OkHttpClient().newCall(request)

    /**
     * answer relies on the callback reporting before onResponse returns; otherwise result is still
     * null and the !! throws.
     */
    private fun answer(httpStatus: Int, body: String): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
            .code(httpStatus).message("").body(body.toResponseBody()).build()
        BindDeviceToUserCallback { ok, msg -> result = ok to msg }.onResponse(call, response)
        return result!!
    }

    @Test
    fun codeInTheJsonDecides() {
        assertEquals(true to "已绑定", answer(500, """{"code":200,"msg":"已绑定"}"""))
        assertEquals(false to "已被其他用户绑定", answer(200, """{"code":403,"msg":"已被其他用户绑定"}"""))
    }

    @Test
    fun bodyThatIsNotJsonOrHasNoCodeFails() {
        assertEquals(false to "解析失败", answer(200, "<html>bad gateway</html>"))
        assertEquals(false to "解析失败", answer(200, """{"msg":"ok"}"""))
    }

    @Test
    fun networkErrorFails() {
        var result: Pair<Boolean, String>? = null
        BindDeviceToUserCallback { ok, msg -> result = ok to msg }.onFailure(call, IOException("refused"))
        assertEquals(false to "网络错误", result)
    }
}
