package com.nordador.mobilecashier

import androidx.compose.runtime.MutableState

/**
 * Usable as a plain callback; invoking it hides the snackbar through the shared state.
 */
private class SnackbarHideAction(
    private val snackbarVisibleState: MutableState<Boolean>,
) : () -> Unit {

  override fun invoke() {
    snackbarVisibleState.value = false
  }
}
