/*
 * Sends one blocking registration request: register builds a JSON body from the device id and
 * optional display name and posts it with a shared OkHttp client. Every outcome becomes a
 * RegisterResult, where success carries only the token and each failure carries only an error
 * text.
 */
package com.elrelor.app.sync

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/** One-shot client for the registration endpoint. Returns the API token issued
 *  by the server, or the reason registration failed. */
object BackupClient {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    data class RegisterResult(val success: Boolean, val token: String?, val error: String?)

    fun register(baseUrl: String, deviceId: String, displayName: String?): RegisterResult {
        // Trailing slashes are stripped first, so a base of "host/api//" still yields
        // "host/api/register".
        val url = baseUrl.trimEnd('/') + "/register"
        val body = JSONObject()
            .put("device_id", deviceId)
            .put("display_name", displayName)
            .toString()
            .toRequestBody("application/json".toMediaType())
        return try {
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use { r ->
                if (!r.isSuccessful) return RegisterResult(false, null, "HTTP ${r.code}")
                // An empty or non-JSON body throws here, and the catch below reports that as a
                // failure result.
                val token = JSONObject(r.body?.string().orEmpty()).optString("api_token", "")
                if (token.isBlank()) RegisterResult(false, null, "no token in response")
                else RegisterResult(true, token, null)
            }
        } catch (t: Throwable) {
            RegisterResult(false, null, t.message ?: "network error")
        }
    }
}
