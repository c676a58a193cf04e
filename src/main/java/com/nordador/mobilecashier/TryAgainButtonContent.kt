/*
 * Supplies the inner row of a retry button: a refresh icon centred in a 24 dp slot, an 8 dp gap,
 * then a label held to one line. It fits any content slot typed RowScope.() -> Unit, such as a
 * Material3 Button's.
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
 * The size then wrapContentSize pair gives a fixed 24 dp slot, so the icon and the label line up
 * with the other buttons' contents.
 */
internal val TryAgainButtonContent: @Composable RowScope.() -> Unit = {
  Icon(
      painterResource(id = R.drawable.baseline_refresh_20),
      contentDescription = stringResource(id = R.string.strTryAgain),
      modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
  )
  Spacer(modifier = Modifier.width(8.dp))
  Text(text = stringResource(id = R.string.strTryAgain), maxLines = 1)
}
