/*
 * Supplies icon-only content for a print button: the print drawable centred in a 24 dp slot, with
 * no spacer or label.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * With no visible text, the strQrisPrint content description is the only label accessibility
 * services get here.
 */
internal val PrintButtonContent: @Composable RowScope.() -> Unit = {
  Icon(
      painterResource(id = R.drawable.baseline_print_24),
      contentDescription = stringResource(id = R.string.strQrisPrint),
      modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
  )
}
