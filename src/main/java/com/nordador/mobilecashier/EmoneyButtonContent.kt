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
 * Content for the e-money button row: an icon, an 8 dp gap, then the label. The value is a
 * singleton, so one instance is shared by every use.
 */
internal val EmoneyButtonContent: @Composable RowScope.() -> Unit = {
  // wrapContentSize centres the drawing inside the fixed 24 dp box, so icons of other sizes
  // still line up with the text.
  Icon(
      painterResource(id = R.drawable.baseline_credit_card_white_18),
      contentDescription = stringResource(id = R.string.strEmoney),
      modifier = Modifier.size(24.dp).wrapContentSize(Alignment.Center),
  )
  Spacer(modifier = Modifier.width(8.dp))
  // There is no maxLines here, so a long label may wrap onto a second line.
  Text(text = stringResource(id = R.string.strEmoney))
}
