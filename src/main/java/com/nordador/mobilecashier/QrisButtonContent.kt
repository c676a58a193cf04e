/*
 * Supplies the inner row of a QRIS button: a QR code icon centred in a 24 dp slot, an 8 dp gap,
 * then the label. It fits any content slot typed RowScope.() -> Unit, such as a Material3
 * Button's.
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
 * Unlike the back, cancel and retry contents, the label sets no maxLines, so a long strQris text
 * can wrap onto more lines.
 */
internal val QrisButtonContent: @Composable RowScope.() -> Unit = {
  Icon(
      painterResource(id = R.drawable.baseline_qr_code_2_24),
      contentDescription = stringResource(id = R.string.strQris),
      modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
  )
  Spacer(modifier = Modifier.width(8.dp))
  Text(text = stringResource(id = R.string.strQris))
}
