/*
 * A callback that does nothing, passed where the preview expects a () -> Unit action.
 */
package com.nordador.mobilecashier

internal object StartPreviewEmpty : () -> Unit {
    override fun invoke() {}
}
