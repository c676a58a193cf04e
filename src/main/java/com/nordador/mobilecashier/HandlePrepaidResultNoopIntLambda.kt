package com.nordador.mobilecashier

/** No-op callback for the prepaid result preview. */
internal object HandlePrepaidResultNoopIntLambda : (Int) -> Unit {
    /**
     * Dismissing the result preview ignores the code and takes no action.
     */
    override fun invoke(p1: Int) {}
}
