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
 * Content for the try-again button row: a refresh icon, an 8 dp gap, then the label.
 */
internal object ComposableSingletonsPaymentModuleActivityKt3 :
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
      // Start and end share one guard, so a trace section is only opened when it will also be
      // closed.
      if (isTraceInProgress()) {
        traceEventStart(266823167, `$changed`, -1,
            "com.nordador.mobilecashier.ComposableSingletons\$PaymentModuleActivityKt.lambda-3.<anonymous> (PaymentModuleActivity.kt:1018)")
      }
      // The icon is centred in a fixed 24 dp box, so its own drawn size does not shift the label.
      Icon(
          painterResource(id = R.drawable.baseline_refresh_20),
          contentDescription = stringResource(id = R.string.strTryAgain),
          modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
      )
      Spacer(modifier = Modifier.width(8.dp))
      // maxLines = 1 keeps the button one line tall. Extra text is clipped rather than wrapped.
      Text(text = stringResource(id = R.string.strTryAgain), maxLines = 1)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
