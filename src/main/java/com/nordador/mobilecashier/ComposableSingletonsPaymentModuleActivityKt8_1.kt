package com.nordador.mobilecashier

/**
 * A callback that takes an Int and ignores it, so calling it never has any effect.
 */
internal object ComposableSingletonsPaymentModuleActivityKt8_1 : Function1<Int, Unit> {
  override fun invoke(it: Int) {
  }
}
