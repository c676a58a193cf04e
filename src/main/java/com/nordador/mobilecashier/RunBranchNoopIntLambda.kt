package com.nordador.mobilecashier

/** No-op integer callback. */
internal object RunBranchNoopIntLambda : (Int) -> Unit {
    /**
     * Ignores the integer argument; invoking it has no effect.
     */
    override fun invoke(p1: Int) {}
}
