package com.nordador.mobilecashier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

@Composable
private fun RowScope.CopyButtonContent(
    clipboardManager: ClipboardManager,
    snackbarMessage: MutableState<String>,
) {
    // The clipboard is set whenever this content composes, using the message held at that moment.
    clipboardManager.setText(AnnotatedString(snackbarMessage.value))
    Text("Copy")
}
