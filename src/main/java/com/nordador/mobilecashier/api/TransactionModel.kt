/*
 * Holds a transaction's integer status code plus seven string fields, all mutable var properties.
 */
package com.nordador.mobilecashier.api

data class TransactionModel(
    var status: Int,
    var token: String,
    var qr: String,
    var deeplink: String,
    var cek_status: String,
    var cancel: String,
    var qr_template: String,
    var qr_content: String
)
