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
 * Content for the back button row: an arrow icon, an 8 dp gap, then the label.
 */
internal object ComposableSingletonsPaymentModuleActivityKt7 :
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
      // Start and end are guarded alike, so every trace section opened here is closed.
      if (isTraceInProgress()) {
        traceEventStart(-1362842077, `$changed`, -1,
            "com.nordador.mobilecashier.ComposableSingletons\$PaymentModuleActivityKt.lambda-7.<anonymous> (PaymentModuleActivity.kt:1486)")
      }
      // Centring inside a fixed 24 dp box keeps the arrow aligned with the icons on the other
      // buttons.
      Icon(
          painterResource(id = R.drawable.baseline_arrow_back_18),
          contentDescription = stringResource(id = R.string.strBack),
          modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
      )
      Spacer(modifier = Modifier.width(8.dp))
      // One line only: a long label is clipped rather than wrapping and making the button taller.
      Text(text = stringResource(id = R.string.strBack), maxLines = 1)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
