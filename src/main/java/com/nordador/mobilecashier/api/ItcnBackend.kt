/*
 * Requests a QRIS payment by POSTing a JSON body built from notrans, nopol and amount, then copies
 * the reply into the caller's BackendRespons. submitTransaction derives tid, order_id, email and
 * phone from notrans and sends the body. It reads the whole response as one string and maps status
 * 200 to the code 1 that NordadorBackend also uses for success. Results go back through the first
 * element of the passed list, and the Boolean only says whether a non-empty reply was parsed.
 */
package com.nordador.mobilecashier.api

import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class ItcnBackend(url: String){

    private val host = url

    fun submitTransaction(notrans: String, nopol: String, amount: Int, respons: List<BackendRespons>): Boolean {

        // notrans needs at least 13 characters, and these substring calls sit outside the try, so
        // shorter input throws to the caller. For example, "1234567890123456" gives tid "12345678"
        // and order_id "90123456".
        val tid = notrans.substring(0,8)
        val order_id = notrans.substring(8)
        val email = notrans+ "@gmail.com"
        // With that example, nohp is "08" plus the first 13 characters: "081234567890123".
        val nohp = "08" + notrans.substring(0,13)

        // name is inserted as an escaped JSON string literal
        val urlParameters = String.format("{\"tid\":\"%s\", \"notrans\":\"%s\", \"amount\":\"%s\", \"location\":\"likearth\", \"channel\":\"qris\", \"name\":%s, \"email\":\"%s\", \"telp\":\"%s\", \"callback\": %d}", tid, order_id, amount.toString(), JSONObject.quote(nopol), email, nohp , 1)
        val postData: ByteArray = urlParameters.toByteArray(charset("UTF-8"))
        val postDataLength: Int = postData.size
        val request = String.format("$host/api/transaksi/paymentqris")

        try {

            val url = URL(request)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength))
            conn.useCaches = false
            conn.readTimeout = 10000
            conn.connectTimeout = 15000
            conn.doOutput = true
            conn.doInput = true

            // Send request
            conn.connect()

            // use closes the output stream after writing, which finishes the body before the
            // response is read.
            val outputStream = DataOutputStream(conn.outputStream)
            outputStream.use {
                it.write(postData)
            }

            val builder = StringBuilder()
            try {
                val reader = BufferedReader(
                    InputStreamReader(conn.inputStream)
                )
                reader.use {
                    var line: String? = it.readLine()
                    while (line != null) {
                        // readLine drops line breaks and trimIndent strips leading indentation, so
                        // the reply is joined into one line before parsing.
                        builder.append(line.trimIndent())
                        line = it.readLine()
                    }
                }
            } finally {
                // The connection is dropped even when reading throws, and that exception then
                // reaches the outer catch.
                conn.disconnect()
            }

            println("JSON: $builder")

            // An empty body returns false with the request echoed in message. Any non-empty body
            // that parses returns true, even for a failure status.
            if (builder.length > 0 ) {
                val json_result = JSONObject(builder.toString())

                // respons must hold at least one element. The raw server status is stored first so
                // a non-200 reply keeps its own code, and a missing status key throws
                // JSONException into the catch.
                respons[0].status_code = json_result.getInt("status")
                if (json_result.getInt("status") == 200) {
                    respons[0].status_code = 1  // the screen shows the QR for status 1
                    val json_data = json_result.getJSONObject("data")

                    // Only qr_content carries the QR here; the URL fields are set to empty strings
                    // rather than left null.
                    respons[0].url_qris = ""
                    respons[0].url_deeplink = ""
                    respons[0].url_status = ""
                    respons[0].url_cancel = ""
                    respons[0].url_qris_template = ""
                    respons[0].qr_content = json_data.getString("qrcontent")
                    respons[0].message = "Success"
                } else {
                    respons[0].message = "Failed QRIS status"
                }
                return true
            } else {
                respons[0].message = request + "\n" + urlParameters + "\n" + "Empty Respons"
                return false
            }

        } catch (e: Exception) {
            Log.d("http", e.toString())
            // The message echoes the endpoint and request body along with the exception text.
            respons[0].message = request + "\n" + urlParameters + "\n" + e.toString()
            return false
        }
    }
}
