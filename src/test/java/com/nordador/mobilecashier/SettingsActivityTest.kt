/*
 * Drives SettingsActivity's Compose screen under Robolectric and checks what it stores in the
 * "softdata.dat" preferences. The first test bonds a named shadow printer so the Hardware tab has
 * one to offer. It then fills fields on every tab, saves with "Simpan", reads each key back and
 * recreates the activity to see the values shown again. The second test resets and configures the
 * shared test database so the Terminal tab's "Ambil Pos" can list the seeded posts, then checks
 * which post ids are stored. The helpers find nodes by their visible text and scroll them into
 * view before acting.
 */
package com.nordador.mobilecashier

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * The empty rule starts no activity itself: each test launches SettingsActivity through
     * ActivityScenario, and the rule then finds that activity's composition.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * Looked up afresh on each access, from the same file name the app writes, so every assertion
     * sees what the save committed.
     */
    private val pref
        get() = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("softdata.dat", Context.MODE_PRIVATE)

    /**
     * Scrolls the node into view before the caller acts on it; the lookup fails unless exactly one
     * node shows this text, so each label used must be unique on screen.
     */
    private fun field(text: String) = composeRule.onNodeWithText(text).performScrollTo()

    /**
     * Opens a picker by clicking its label, then clicks the entry with the given text, which must
     * be the only node showing that text once the picker is open.
     */
    private fun pick(label: String, item: String) {
        field(label).performClick()
        field(item).performClick()
    }

    @Test
    fun valuesTypedOnEachTabAreStoredAndShownAgain() {
        // The permission and the bonded device named "Printer58" let the Hardware tab offer the
        // entry "Printer58 00:11:22:33:44:55", name then address, which is picked further down.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("Printer58")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)

        // Turning PK on is expected to leave haspm false, as asserted after saving; the PK ID
        // field is typed into only after the toggle.
        field("PK").performClick()
        field("PK ID").performTextInput("P02")
        field("Admin Password").performClick()
        field("Password Admin").performTextInput("rahasia")

        // Tabs are chosen by clicking their titles without scrolling; each tab's fields are then
        // filled through field().
        composeRule.onNodeWithText("Database").performClick()
        field("Host").performTextInput("127.0.0.1")
        field("Port").performTextInput("5432")
        field("Database Name").performTextInput("parkir")
        field("User").performTextInput("kasir")
        field("Password").performTextInput("pw")

        composeRule.onNodeWithText("Prepaid").performClick()
        field("Prepaid Reader").performClick()
        pick("Prepaid Reader Port", "SunMi P2")
        field("Prepaid Reader Slave").performClick()
        pick("Prepaid Reader Slave Port", "PAX D130 External Reader")
        field("Debug Respons").performTextInput("ABCD")

        composeRule.onNodeWithText("Qris").performClick()
        field("Qris Payment").performClick()
        pick("Qris Api Driver", "ITCN")
        // Replaces the field's whole text rather than appending to it, so any value already shown
        // there does not end up in front of the URL.
        field("Backend URL").performTextReplacement("http://127.0.0.1:8080")

        composeRule.onNodeWithText("Hardware").performClick()
        field("Printer").performClick()
        pick("Printer Driver", "Sunmi Printer")
        pick("Printer Bluetooth", "Printer58 00:11:22:33:44:55")
        field("Print As Bitmap").performClick()

        composeRule.onNodeWithText("Simpan").performClick()

        // Toggles map to boolean keys and text fields to string keys; the untouched haspm and
        // printasteriskbitmap are read with a default of true, so a missing key fails just as a
        // stored true would.
        assertEquals(true, pref.getBoolean("haspk", false))
        assertEquals("P02", pref.getString("pkid", null))
        assertEquals(false, pref.getBoolean("haspm", true))
        assertEquals("rahasia", pref.getString("adminpassword", null))
        assertEquals(true, pref.getBoolean("hasadminpassword", false))
        assertEquals("127.0.0.1", pref.getString("dbhost", null))
        assertEquals("5432", pref.getString("dbport", null))
        assertEquals("parkir", pref.getString("dbname", null))
        assertEquals("kasir", pref.getString("dbuser", null))
        assertEquals("pw", pref.getString("dbpwd", null))
        assertEquals(true, pref.getBoolean("hasprepaid", false))
        assertEquals("SunMi P2", pref.getString("prepaiddriver", null))
        assertEquals(true, pref.getBoolean("hasslaveprepaid", false))
        assertEquals("PAX D130 External Reader", pref.getString("prepaidslavedriver", null))
        assertEquals("ABCD", pref.getString("cert_debug_respons", null))
        assertEquals(true, pref.getBoolean("hasqris", false))
        assertEquals("ITCN", pref.getString("qrisdrv", null))
        assertEquals("http://127.0.0.1:8080", pref.getString("backendurl", null))
        assertEquals(true, pref.getBoolean("prnsupport", false))
        assertEquals("Sunmi Printer", pref.getString("bldriverdevice", null))
        // Only the address of the chosen printer is stored, although the picker shows the name as
        // well.
        assertEquals("00:11:22:33:44:55", pref.getString("bldeviceaddress", null))
        assertEquals(true, pref.getBoolean("printasbitmap", false))
        assertEquals(false, pref.getBoolean("printasteriskbitmap", true))

        // Recreates the activity and then checks, one value per tab, that each tab shows the saved
        // setting again.
        scenario.recreate()
        field("PK").assertIsOn()
        field("P02").assertExists()
        composeRule.onNodeWithText("Database").performClick()
        field("kasir").assertExists()
        composeRule.onNodeWithText("Prepaid").performClick()
        field("SunMi P2").assertExists()
        field("PAX D130 External Reader").assertExists()
        composeRule.onNodeWithText("Qris").performClick()
        field("ITCN").assertExists()
        composeRule.onNodeWithText("Hardware").performClick()
        field("00:11:22:33:44:55").assertExists()
        field("Print As Bitmap").assertIsOn()
    }

    @Test
    fun terminalTabListsThePosOfTheDatabaseSetOnTheDatabaseTab() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The reset loads the seeded posts PM01, PK01 and PR01, and configure points the app's
        // preferences at that database.
        TestDatabase.reset()
        TestDatabase.configure(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(SettingsActivity::class.java)

        composeRule.onNodeWithText("Ambil Pos").performClick()
        pick("PK ID", "PK01 Pintu Keluar 1")
        // Reopens the PK ID picker to check that the entry post PM01 is not offered among the exit
        // posts.
        field("PK ID").performClick()
        composeRule.onNodeWithText("PM01 Pintu Masuk 1").assertDoesNotExist()
        pick("Retribusi ID", "PR01 Restribusi 1")
        composeRule.onNodeWithText("Simpan").performClick()

        // Only the id part of each picked entry is stored, not its description.
        assertEquals("PK01", pref.getString("pkid", null))
        assertEquals("PR01", pref.getString("restribusiid", null))
    }
}
