package com.nordador.mobilecashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Icon-only content for the QRIS print button. No Spacer or Text follows, so the button is only as
 * wide as the icon.
 */
internal object ComposableSingletonsPaymentModuleActivityKt6 :
    Function3<RowScope, Composer, Int, Unit> {
  override fun invoke(
    buttonScope: RowScope,
    composer: Composer,
    `$changed`: Int,
  ) {
    // Nothing changed and skipping is allowed: reuse the previous content.
    if ((`$changed` and 0x51) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      // Both trace calls use the same guard, keeping start and end paired.
      if (isTraceInProgress()) {
        traceEventStart(-1524309661, `$changed`, -1,
            "com.nordador.mobilecashier.ComposableSingletons\$PaymentModuleActivityKt.lambda-6.<anonymous> (PaymentModuleActivity.kt:1374)")
      }
      // With no visible label, contentDescription is the only text a screen reader gets for this
      // button.
      Icon(
          painterResource(id = R.drawable.baseline_print_24),
          contentDescription = stringResource(id = R.string.strQrisPrint),
          modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
