package com.nordador.mobilecashier

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberCardActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun settings(certDebugRespons: String) {
        context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).edit()
            .putBoolean("hasprepaid", true)
            .putString("prepaiddriver", ReadrDrivers.names()[1])
            .putString("cert_debug_respons", certDebugRespons)
            .commit()
    }

    // as the work screen starts the member card check
    private fun launch() = ActivityScenario.launchActivityForResult<MemberCardActivity>(
        Intent(context, MemberCardActivity::class.java)
            .putExtra("siteid", "SITE0001").putExtra("nopol", "B1234XYZ")
            .putExtra("user", UserInfoRecord(null)).putExtra("software", SoftwareInfoRecord(null)))

    @Test
    fun withoutADebugResponseNoReaderIsBuilt() {
        settings("")
        val scenario = launch()
        compose.onNodeWithText("No Polisi  B1234XYZ").assertExists()
        Thread.sleep(500)
        compose.onNodeWithText("Tempelkan Kartu Prepaid Anda").assertExists()
        scenario.onActivity { activity ->
            val reader = MemberCardActivity::class.java.getDeclaredField("myReader")
            reader.isAccessible = true
            assertNull(reader.get(activity))
            assertFalse(activity.isFinishing)
        }
    }
}
