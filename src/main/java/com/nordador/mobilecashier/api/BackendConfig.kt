/*
 * Holds site settings; NordadorBackend.backendConfig overwrites only version and coreApiEnable.
 */
package com.nordador.mobilecashier.api

data class BackendConfig(
    var version: String,
    var coreApiEnable: Boolean,
    var shopeeEnable: Boolean,
    var logoUrl: String,
    var issuer: Int,
    var infaxEnable: Boolean
)
