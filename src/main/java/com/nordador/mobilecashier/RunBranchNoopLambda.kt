/*
 * As an object, it is one shared instance with no state.
 */
package com.nordador.mobilecashier

/** No-op callback. */
internal object RunBranchNoopLambda : () -> Unit {
    override fun invoke() {}
}
