/*
 * Runs PreferencesManager on Robolectric's application storage. It checks the payment log's cap,
 * order and tolerance of bad stored JSON, and the cap on spoken transaction IDs.
 */
package com.brilero.soundbox

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = PreferencesManager(context)

    @Test
    fun paymentLogKeepsTheNewest30FirstAndSurvivesMalformedData() {
        (1..31).forEach { prefs.addPaymentLog(PaymentLogItem("SN$it", "gopay", it * 1000L, "-")) }
        val logs = prefs.getRecentLogs()
        assertEquals(30, logs.size)
        assertEquals("SN31", logs.first().orderSn)
        assertEquals("SN2", logs.last().orderSn)

        // Writes raw JSON straight into the preferences file. The object without fields reads back
        // with the defaults QRIS, 0 and "-", and the bare 5 is skipped.
        context.getSharedPreferences("brilero_soundbox_prefs", Context.MODE_PRIVATE).edit()
            .putString("recent_logs", "[{\"order_sn\": \"SN1\"}, 5]").commit()
        assertEquals(listOf(PaymentLogItem("SN1", "QRIS", 0L, "-")), prefs.getRecentLogs())
    }

    @Test
    fun spokenIdCapKeepsTheNewest() {
        (1..501).forEach { prefs.addSpokenTxId("SN$it") }
        val ids = prefs.getSpokenTxIds()
        assertEquals(400, ids.size)
        assertFalse(prefs.isTxSpoken("SN101"))
        assertTrue(prefs.isTxSpoken("SN102"))
        assertTrue(prefs.isTxSpoken("SN501"))
    }
}
