/*
 * Drives the real MainActivity under Robolectric with the Compose test rule, finding nodes by
 * their visible texts, so changing a label breaks these checks. The tests cover the start screen,
 * saved settings, the monitoring switch, the sample buttons, the history order and the battery
 * card. The two monitoring tests run the Gateway stub on a free loopback port. They build
 * MonitoringService by hand, because Robolectric only records the screen's start request. Then
 * they wait on the spoken-text list of the newest TextToSpeech engine.
 */
package com.brilero.soundbox

import android.app.Application
import android.os.PowerManager
import android.provider.Settings
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.Gateway

@RunWith(RobolectricTestRunner::class)
class SoundboxAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * isToggleable matches only the Switch, and a second toggleable node would make these lookups
     * fail.
     */
    private val toggle get() = rule.onNode(isToggleable())

    /** The host's part: the newest TextToSpeech engine reports ready, as a phone's does. */
    private fun ttsReady(): ShadowTextToSpeech =
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).also { it.onInitListener.onInit(TextToSpeech.SUCCESS) }

    /**
     * The top edge in root coordinates; a smaller value sits higher, which the order checks
     * compare.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun saveSettings(url: String, key: String) {
        rule.onNodeWithText("Server URL Gateway").performTextReplacement(url)
        rule.onNodeWithText("API Key Toko Anda").performTextReplacement(key)
        rule.onNodeWithText("Simpan").performClick()
    }

    @Test
    fun startShowsStoreNameAndBackClosesTheApp() {
        // Toko Contoh is the store name shown while none is stored.
        rule.onNodeWithText("Toko Contoh").assertExists()
        rule.activityRule.scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun settingsAreSavedTrimmedAndShownAfterRestart() {
        saveSettings("  http://127.0.0.1:8099/ ", " kunci-toko ")
        // Recreate builds a new composition, which reads the fields from preferences again.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("http://127.0.0.1:8099").assertExists()
        rule.onNodeWithText("kunci-toko").assertExists()
    }

    @Test
    fun switchStoresStateAndStartsOrStopsTheService() {
        toggle.performClick()
        // Lets the LaunchedEffect run, and Robolectric records the start request without creating
        // the service.
        rule.waitForIdle()
        assertTrue(PreferencesManager(app).isServiceEnabled())
        assertEquals(MonitoringService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        rule.activityRule.scenario.recreate()
        // After recreate the switch reads the stored flag, so it is on before this click turns it
        // off.
        toggle.assertIsOn().performClick()
        rule.waitForIdle()
        assertFalse(PreferencesManager(app).isServiceEnabled())
        assertEquals(MonitoringService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun testButtonsSpeakTheirPayment() {
        val tts = ttsReady()
        // The button's label has two lines and is matched as one text.
        rule.onNodeWithText("GoPay\nRp 5.000").performClick()
        // Each wait polls for up to 5000 ms, so the check does not depend on when the player hands
        // the text to the engine.
        rule.waitUntil(5000) { tts.spokenTextList.size == 1 }
        rule.onNodeWithText("ShopeePay\nRp 25.000").performClick()
        rule.waitUntil(5000) { tts.spokenTextList.size == 2 }
        assertEquals(
            listOf(
                "Telah diterima pada GoPay sejumlah lima ribu rupiah",
                "Telah diterima pada ShopeePay sejumlah dua puluh lima ribu rupiah"
            ),
            tts.spokenTextList
        )
    }

    @Test
    fun historyShowsNewestFirstOrTheEmptyItem() {
        rule.onNodeWithText("Belum ada transaksi", substring = true).assertExists()
        val prefs = PreferencesManager(app)
        // A separate PreferencesManager on the same storage, which Muat Ulang makes the screen
        // read again.
        prefs.addPaymentLog(PaymentLogItem("SN000001", "gopay", 5000, "2026-12-12 08:00:00"))
        prefs.addPaymentLog(PaymentLogItem("SN000002", "shopeepay", 25000, "2026-12-12 08:05:00"))
        rule.onNodeWithText("Muat Ulang").performClick()
        rule.onNodeWithText("Belum ada transaksi", substring = true).assertDoesNotExist()
        rule.onNodeWithText("SN000002 • 2026-12-12 08:05:00").assertExists()
        // The later payment, Rp 25.000, sits above the earlier one.
        assertTrue(top("Rp 25.000") < top("Rp 5.000"))
        assertTrue(top("SHOPEEPAY") < top("GOPAY"))
    }

    @Test
    fun batteryButtonsOrCardFollowTheExemption() {
        // With no exemption set, both buttons show, and each click is recorded as a started
        // activity.
        rule.onNodeWithText("Ubah ke Tidak Dibatasi (1-Klik)").performClick()
        val request = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${app.packageName}", request.dataString)
        rule.onNodeWithText("Buka Menu Baterai di Pengaturan HP").performClick()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Passing through STARTED and back triggers ON_RESUME, which runs the exemption check
        // again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("Baterai: Tidak Dibatasi (Optimal 24 Jam)").assertExists()
        rule.onNodeWithText("Ubah ke Tidak Dibatasi (1-Klik)").assertDoesNotExist()
    }

    @Test
    fun monitoringAnnouncesEachGatewayPaymentOnceAndShowsIt() {
        // Port 0 lets the OS pick a free port, read back through port(), and the map gives the
        // store name for each accepted key.
        val gateway = Gateway(0, mapOf("kunci-toko" to "Warung Sari"))
        try {
            saveSettings("http://127.0.0.1:${gateway.port()}", "kunci-toko")
            toggle.performClick()
            val service = Robolectric.buildService(MonitoringService::class.java).create()
            val tts = ttsReady()
            // create() built the service's player, which ttsReady then marked ready, before
            // startCommand begins polling.
            service.startCommand(0, 1)
            gateway.pay("kunci-toko", "gopay", 5000)
            rule.waitUntil(10_000) { tts.spokenTextList.size == 1 }
            gateway.pay("kunci-toko", "dana", 20000)
            rule.waitUntil(10_000) { tts.spokenTextList.size == 2 }
            // One more full interval lets at least one further round run. The list staying at two
            // shows that nothing is spoken twice.
            Thread.sleep(MonitoringService.POLL_INTERVAL_MS + 1000)
            assertEquals(
                listOf(
                    "Telah diterima pada GoPay sejumlah lima ribu rupiah",
                    "Telah diterima pada DANA sejumlah dua puluh ribu rupiah"
                ),
                tts.spokenTextList
            )
            // The store name from the gateway reply reaches the header through preferences.
            rule.onNodeWithText("Warung Sari").assertExists()
            assertTrue(top("Rp 20.000") < top("Rp 5.000"))
            service.destroy()
        } finally {
            gateway.stop()
        }
    }

    @Test
    fun refusedKeyAnnouncesNothingAndPollingGoesOn() {
        val gateway = Gateway(0, mapOf("kunci-toko" to "Warung Sari"))
        try {
            // Both payments exist before polling starts, and the stub answers the wrong key with
            // 401.
            gateway.pay("kunci-toko", "ovo", 15000)
            gateway.pay("kunci-toko", "dana", 20000)
            saveSettings("http://127.0.0.1:${gateway.port()}", "kunci-salah")
            val service = Robolectric.buildService(MonitoringService::class.java).create()
            val tts = ttsReady()
            service.startCommand(0, 1)
            // After a full interval nothing is spoken or logged, and the store name is unchanged.
            Thread.sleep(MonitoringService.POLL_INTERVAL_MS + 1000)
            assertTrue(tts.spokenTextList.isEmpty())
            assertTrue(PreferencesManager(app).getRecentLogs().isEmpty())
            assertEquals("Toko Contoh", PreferencesManager(app).getStoreName())
            // Only the stored key changes, and the running loop reads it on its next round.
            PreferencesManager(app).setApiKey("kunci-toko")
            rule.waitUntil(10_000) { PreferencesManager(app).getRecentLogs().size == 2 }
            // Both payments arrive in one round and are announced oldest first, ovo then dana. The
            // log, newest first, therefore lists dana before ovo.
            assertEquals(listOf("dana", "ovo"), PreferencesManager(app).getRecentLogs().map { it.provider })
            service.destroy()
        } finally {
            gateway.stop()
        }
    }
}
