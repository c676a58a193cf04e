package com.nordador.mobilecashier

/** No-op result callback for the prepaid payment screen. */
internal object HandlePrepaidNoopIntLambda : (Int) -> Unit {
    /**
     * Discards the result code, so the prepaid screen's outcome triggers nothing here.
     */
    override fun invoke(p1: Int) {}
}
