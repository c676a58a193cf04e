/*
 * Runs LoginActivity under Robolectric against TestDatabase and TestKeyStore, typing into its
 * Compose fields found by their visible text. setUp prepares the database, marks softdata.dat as
 * holding PK01 and installs the key store before it launches the activity. One test checks that a
 * right login writes one login_log row and starts WorkActivity with the user and shift ids. It
 * also checks that the stored password is sealed, so a fresh launch logs in from Login alone. The
 * other checks that a wrong password and a missing shift each show their message and leave no
 * saved password, started activity or log row.
 */
package com.nordador.mobilecashier

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val application = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<LoginActivity>

    @Before
    fun setUp() {
        // Reset comes before configure so rows left by an earlier test do not carry over.
        TestDatabase.reset()
        TestDatabase.configure(application)
        // commit writes the values synchronously, so they are in place before the activity is
        // launched below.
        application.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).edit()
            .putBoolean("haspk", true).putString("pkid", "PK01").commit()
        TestKeyStore.install()
        scenario = ActivityScenario.launch(LoginActivity::class.java)
    }

    /**
     * Scrolls to the Login button before clicking, in case the form reaches below the visible
     * area.
     */
    private fun login(username: String, password: String) {
        composeRule.onNodeWithText("Username").performTextInput(username)
        composeRule.onNodeWithText("Password").performTextInput(password)
        composeRule.onNodeWithText("Login").performScrollTo().performClick()
    }

    @Test
    fun rightPasswordWritesTheLoginNoteAndStartsWorkActivity() {
        // onNode requires exactly one toggleable node; both tests switch it before logging in.
        composeRule.onNode(isToggleable()).performScrollTo().performClick()
        login("kasir", "kasir")
        // Login finishes asynchronously, so the test waits up to 10 s. peekNextStartedActivity
        // leaves the intent queued for nextStartedActivity below.
        composeRule.waitUntil(10_000) { shadowOf(application).peekNextStartedActivity() != null }

        val intent = shadowOf(application).nextStartedActivity
        assertEquals(ComponentName(application, WorkActivity::class.java), intent.component)
        assertEquals("P001", intent.getStringExtra("userid"))
        // Exactly one login_log row: P001 as operator, the same shift id that was passed in the
        // intent, and PK01 from setUp's preferences as pos.
        TestDatabase.connect().use { connection ->
            val rows = connection.createStatement().executeQuery("select id_petugas, id_shift, pos from login_log")
            rows.next()
            assertEquals("P001", rows.getString("id_petugas"))
            assertEquals(intent.getStringExtra("shiftid"), rows.getString("id_shift"))
            assertEquals("PK01", rows.getString("pos"))
            assertFalse(rows.next())
        }
        val pref = application.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE)
        // credpwd may be written after WorkActivity is started, so it gets its own wait.
        composeRule.waitUntil(10_000) { pref.contains("credpwd") }
        assertEquals("kasir", pref.getString("credusr", null))
        // the password is kept sealed, and the next start fills it in again: Login alone logs in
        assertFalse(pref.getString("credpwd", null)!!.contains("kasir"))
        scenario.close()
        // The new launch gets no typed input, so the click succeeds only if the saved username and
        // password are filled back into the fields.
        ActivityScenario.launch(LoginActivity::class.java)
        composeRule.onNodeWithText("Login").performScrollTo().performClick()
        composeRule.waitUntil(10_000) { shadowOf(application).peekNextStartedActivity() != null }
        assertEquals(ComponentName(application, WorkActivity::class.java), shadowOf(application).nextStartedActivity.component)
    }

    @Test
    fun refusedLoginsShowTheirMessageAndWriteNothing() {
        composeRule.onNode(isToggleable()).performScrollTo().performClick()
        login("kasir", "salah")
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasText("Invalid User ID")).fetchSemanticsNodes().isNotEmpty()
        }
        // the Login button is back once the attempt has ended; the refused credentials are not kept
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Login")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(application.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).contains("credpwd"))

        // the right password with no shift set up is refused as well
        TestDatabase.connect().use { it.createStatement().execute("delete from shift") }
        // Replaces only the wrong password; the username typed earlier stays in its field.
        composeRule.onNodeWithText("Password").performTextReplacement("kasir")
        composeRule.onNodeWithText("Login").performScrollTo().performClick()
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasText("Invalid Shift")).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Login")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(application.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).contains("credpwd"))

        // Neither refused attempt started an activity or left a login_log row.
        assertNull(shadowOf(application).nextStartedActivity)
        TestDatabase.connect().use { connection ->
            assertFalse(connection.createStatement().executeQuery("select 1 from login_log").next())
        }
    }
}
