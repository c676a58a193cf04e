/*
 * Supplies the inner row of a button that checks a QRIS status: a refresh-style icon centred in a
 * 24 dp slot, an 8 dp gap, then a one-line label. It fits any content slot typed RowScope.() ->
 * Unit.
 */
package com.nordador.mobilecashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The icon's description and the visible label both come from strQrisCekStatus, so a long
 * translation is cut off after one line rather than wrapping.
 */
internal val CheckStatusButtonContent: @Composable RowScope.() -> Unit = {
  Icon(
      painterResource(id = R.drawable.baseline_published_with_changes_24),
      contentDescription = stringResource(id = R.string.strQrisCekStatus),
      modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
  )
  Spacer(modifier = Modifier.width(8.dp))
  Text(text = stringResource(id = R.string.strQrisCekStatus), maxLines = 1)
}
