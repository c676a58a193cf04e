/*
 * Accepts an Int and ignores it, serving as an empty index callback.
 */
package com.nordador.mobilecashier

internal object IndexNoop : Function1<Int, Unit> {
  override fun invoke(it: Int) {
  }
}
