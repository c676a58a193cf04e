/*
 * Holds one payment reply, which both backends write in place as the first list element.
 */
package com.nordador.mobilecashier.api

data class BackendRespons(
    var status_code: Int,
    val gross_amount: Int,
    val paytype: String,
    var url_qris: String?,
    var url_deeplink: String?,
    var url_status: String?,
    var url_cancel: String?,
    var message: String?,
    val token: String,
    var url_qris_template: String?,
    var qr_content: String?
)
