/*
 * Lists five fixed top-level destinations, each a singleton object pairing a route string with a
 * Material icon vector. Because MainRoute is sealed, a when over it can be exhaustive without an
 * else branch.
 */
package com.nordador.mobilecashier.route

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Hardware
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.ui.graphics.vector.ImageVector

sealed class MainRoute(val route: String, val icon: ImageVector) {
    /**
     * Each route string here equals its object's name, e.g. "Qris" for Qris.
     */
    object Terminal : MainRoute("Terminal", Icons.Default.AccountBox)
    object Database : MainRoute("Database", Icons.Default.DateRange)
    object Prepaid : MainRoute("Prepaid", Icons.Default.CreditCard)
    object Qris : MainRoute("Qris", Icons.Default.QrCode2)
    object Hardware : MainRoute("Hardware", Icons.Default.Hardware)
}
