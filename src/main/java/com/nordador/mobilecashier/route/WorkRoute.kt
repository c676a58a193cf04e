/*
 * Declares five fixed work destinations as data objects, each holding a route string and an icon
 * vector under a sealed parent.
 */
package com.nordador.mobilecashier.route

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BluetoothDrive
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.sharp.AirportShuttle
import androidx.compose.material.icons.sharp.Commute
import androidx.compose.material.icons.sharp.Create
import androidx.compose.ui.graphics.vector.ImageVector

sealed class WorkRoute(val route: String, val icon: ImageVector) {
    /**
     * These route strings contain spaces and differ from the object names; a data object's
     * toString gives the name, e.g. "PintuMasuk", not "Trx Masuk".
     */
    data object PintuMasuk : WorkRoute("Trx Masuk", Icons.Sharp.AirportShuttle)
    data object PintuKeluar : WorkRoute("Trx Keluar", Icons.Sharp.Commute)
    data object PintuManual : WorkRoute("Trx Manual", Icons.Sharp.Create)

    /**
     * These two use the filled default icons, while the three above use the Sharp style.
     */
    data object Restribusi : WorkRoute("Restribusi", Icons.Default.DirectionsBus)
    data object Valet : WorkRoute("Valet", Icons.Default.BluetoothDrive)
}
