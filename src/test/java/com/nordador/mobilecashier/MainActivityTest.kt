/*
 * Launches MainActivity and drives its Compose home screen, reading the activities it starts from
 * the application's Robolectric shadow. One test checks the home labels and that Login starts
 * LoginActivity. The other stores an admin password in softdata.dat. It checks that Settings then
 * asks for that password, that a wrong one starts nothing and the right one starts
 * SettingsActivity, and that the prompt is skipped once the flag is cleared and the activity is
 * recreated.
 */
package com.nordador.mobilecashier

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Takes the next started intent off the queue, so each call sees only what was started since
     * the last one; gives null when nothing was started.
     */
    private fun nextStarted() = shadowOf(application).nextStartedActivity?.component

    @Test
    fun homeShowsSettingsLoginAndVersionAndLoginStartsLoginActivity() {
        ActivityScenario.launch(MainActivity::class.java)

        composeRule.onNodeWithText("Settings").assertExists()
        composeRule.onNodeWithText("1.0.44").assertExists()
        composeRule.onNodeWithText("Login").performClick()

        assertEquals(ComponentName(application, LoginActivity::class.java), nextStarted())
    }

    @Test
    fun settingsIsGuardedByTheAdminPasswordWhenItIsSet() {
        val pref = application.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE)
        // The prompt follows hasadminpassword, and the entry is compared with adminpassword.
        pref.edit().putBoolean("hasadminpassword", true).putString("adminpassword", "rahasia").commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)

        composeRule.onNodeWithText("Settings").performClick()
        composeRule.onNodeWithText("Password Terinstall").assertExists()
        composeRule.onNodeWithText("Password").performTextInput("salah")
        composeRule.onNodeWithText("Ya").performClick()
        // A wrong password closes the dialog without starting SettingsActivity.
        composeRule.onNodeWithText("Password Terinstall").assertDoesNotExist()
        assertNull(nextStarted())

        composeRule.onNodeWithText("Settings").performClick()
        composeRule.onNodeWithText("Password").performTextInput("rahasia")
        composeRule.onNodeWithText("Ya").performClick()
        assertEquals(ComponentName(application, SettingsActivity::class.java), nextStarted())

        // Only the flag is cleared, and recreate makes the activity read it again; the stored
        // password stays but is no longer asked for.
        pref.edit().putBoolean("hasadminpassword", false).commit()
        scenario.recreate()
        composeRule.onNodeWithText("Settings").performClick()
        composeRule.onNodeWithText("Password Terinstall").assertDoesNotExist()
        assertEquals(ComponentName(application, SettingsActivity::class.java), nextStarted())
    }
}
