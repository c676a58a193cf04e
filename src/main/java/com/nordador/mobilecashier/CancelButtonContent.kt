/*
 * Supplies the inner row of a cancel button: a cancel icon centred in a 24 dp slot, an 8 dp gap,
 * then a one-line label. Its RowScope receiver fits any content slot typed RowScope.() -> Unit,
 * such as a Material3 Button's.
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
 * The icon description and the label both read strCancel, so the spoken and shown text stay the
 * same.
 */
internal val CancelButtonContent: @Composable RowScope.() -> Unit = {
  Icon(
      painterResource(id = R.drawable.baseline_cancel_18),
      contentDescription = stringResource(id = R.string.strCancel),
      modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
  )
  Spacer(modifier = Modifier.width(8.dp))
  Text(text = stringResource(id = R.string.strCancel), maxLines = 1)
}
