package com.nordador.mobilecashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
 * Content for the cancel button row: a cancel icon, an 8 dp gap, then the label.
 */
internal object ComposableSingletonsPaymentModuleActivityKt4 :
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
      // One guard covers both trace calls, so start and end stay paired.
      if (isTraceInProgress()) {
        traceEventStart(-1328760728, `$changed`, -1,
            "com.nordador.mobilecashier.ComposableSingletons\$PaymentModuleActivityKt.lambda-4.<anonymous> (PaymentModuleActivity.kt:1047)")
      }
      // A fixed 24 dp centred box keeps this icon the same footprint as the icons on neighbouring
      // buttons.
      Icon(
          painterResource(id = R.drawable.baseline_cancel_18),
          contentDescription = stringResource(id = R.string.strCancel),
          modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
      )
      Spacer(modifier = Modifier.width(8.dp))
      // A single line stops a long label from growing the button's height. Overflow is clipped.
      Text(text = stringResource(id = R.string.strCancel), maxLines = 1)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
