/*
 * Talks to the configured host with GET requests: backendConfig reads site settings into a
 * BackendConfig, and submitTransaction starts a QR payment and copies the reply into a
 * BackendRespons. Both methods URL-encode their parameters, read the whole body as one string,
 * parse it as JSON, and write results into the first element of the list they are given. The
 * Boolean return reports only whether the request and parsing went through; the payment outcome is
 * in status_code and message. Any exception is logged and turned into false.
 */
package com.nordador.mobilecashier.api

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class NordadorBackend(url: String){

    private val host = url

    fun backendConfig(site: String, config: List<BackendConfig>): Boolean{
        try {

            // URLEncoder uses form encoding, so a space in site becomes + and & becomes %26.
            val requestUrl = host + "/konek.html?site=" + URLEncoder.encode(site, "UTF-8")
            val url = URL(requestUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "*/*")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.readTimeout = 10000
            conn.connectTimeout = 15000

            // Send request
            conn.connect()

            val reader = BufferedReader(
                InputStreamReader(conn.inputStream)
            )
            val builder = StringBuilder()
            try {
                var line: String? = reader.readLine()
                while (line != null) {
                    builder.append(line.trimIndent())
                    line = reader.readLine()
                }
            } finally {
                // The reader is closed and the connection dropped even if reading fails, and the
                // exception then reaches the catch.
                reader.close()
                conn.disconnect()
            }

            println("JSON: $builder")

            // A non-JSON body throws here and returns false with config untouched.
            val json_result = JSONObject(builder.toString())
            // Only these two fields change. If version is set but coreapi_enable is missing,
            // version stays updated while the method returns false.
            config[0].version = json_result.getString("version")
            // Only the value 1 enables core API; 0 or any other number gives false.
            config[0].coreApiEnable = (json_result.getInt("coreapi_enable") == 1)

            return true

        } catch (e: Exception) {
            Log.d("http", e.toString())
            return false
        }
    }

    fun submitTransaction(notrans: String, nopol: String, amount: Int, respons: List<BackendRespons>): Boolean {
        try {

            // paytype and qrmode are fixed. For example, notrans "A 1", amount 5000 and nopol "B
            // 12" give ?notrans=A+1&bayar=5000&paytype=gopay-qris&qrmode=1&nama=B+12.
            val request = String.format(host + "/submit.html?notrans=%s&bayar=%d&paytype=gopay-qris&qrmode=1&nama=%s", URLEncoder.encode(notrans, "UTF-8") , amount, URLEncoder.encode(nopol, "UTF-8"))
            val url = URL(request)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "*/*")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.readTimeout = 10000
            conn.connectTimeout = 15000


            // Send request
            conn.connect()

            val reader = BufferedReader(
                InputStreamReader(conn.inputStream)
            )
            val builder = StringBuilder()
            try {
                var line: String? = reader.readLine()
                while (line != null) {
                    builder.append(line.trimIndent())
                    line = reader.readLine()
                }
            } finally {
                reader.close()
                conn.disconnect()
            }

            println("JSON: $builder")

            val json_result = JSONObject(builder.toString())

            // The raw status is stored before the branch, so failure codes reach the caller
            // unchanged.
            respons[0].status_code = json_result.getInt("status")
            // Status 1 means success. Each getString throws if its key is missing, which leaves
            // the earlier fields set and returns false through the catch.
            if (json_result.getInt("status") == 1) {
                respons[0].url_qris = json_result.getString("qr")
                respons[0].url_deeplink = json_result.getString("deeplink")
                respons[0].url_status = json_result.getString("cek_status")
                respons[0].url_cancel = json_result.getString("cancel")
                respons[0].url_qris_template = json_result.getString("qr_template")
                respons[0].qr_content = json_result.getString("qr_content")
                respons[0].message = "Success"
            } else if (json_result.has("status_desc")) {
                respons[0].message = json_result.getString("status_desc")
            } else if (json_result.has("response")) {
                respons[0].message = json_result.getString("response")
            }

            // True means a JSON reply was parsed, not that the payment succeeded, so callers check
            // status_code.
            return true

        } catch (e: Exception) {
            Log.d("http", e.toString())
            // Unlike ItcnBackend, only the exception text is stored here, without the request.
            respons[0].message = e.toString()
            return false
        }
    }

}
