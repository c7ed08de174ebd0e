/*
 * Runs as a started foreground service that polls the gateway's mutation list and speaks each paid
 * transaction once. onCreate builds the preferences and the speech player. onStartCommand posts
 * the ongoing notification and starts one polling loop on the IO scope. onDestroy cancels that
 * scope and releases the player. The URL and key are read from preferences every round. Spoken
 * IDs, the payment log and the store name are written back there, where the open main screen picks
 * them up.
 */
package com.brilero.soundbox

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Layanan latar depan yang memantau mutasi gateway setiap beberapa detik dan menyuarakan setiap
 * pembayaran baru sekali saja.
 */
class MonitoringService : Service() {

    private lateinit var prefs: PreferencesManager
    private lateinit var player: SoundboxTtsPlayer
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the blocking HTTP call
     * runs on IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pollJob: Job? = null
    private val tag = "MonitoringService"

    companion object {
        const val POLL_INTERVAL_MS = 3000L
        private const val CHANNEL_ID = "soundbox_monitoring"
    }

    override fun onCreate() {
        super.onCreate()
        prefs = PreferencesManager(this)
        player = SoundboxTtsPlayer(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Monitoring Soundbox", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Soundbox aktif memantau pembayaran masuk")
            .setOngoing(true)
            .build()
        // A service started with startForegroundService, as MainScreen does, must call
        // startForeground soon after, or Android stops the app.
        startForeground(1, notification)
        // Each start request from the screen and each sticky restart reach here, and the null
        // check keeps one loop per service instance.
        if (pollJob == null) {
            pollJob = scope.launch {
                while (isActive) {
                    try {
                        cekMutasi()
                    } catch (e: Exception) {
                        android.util.Log.w(tag, "Gagal mengambil mutasi: ${e.message}")
                    }
                    // The pause follows each round, so rounds start 3000 ms after the previous one
                    // ends; a round where both 5000 ms timeouts run out takes about 10 s first.
                    delay(POLL_INTERVAL_MS)
                }
            }
        }
        // START_STICKY lets Android restart the service after it is killed, with a null intent,
        // which this method does not read.
        return START_STICKY
    }

    /** GET <Server URL>/api/mutasi; each paid transaction not yet spoken is announced, oldest first. */
    private fun cekMutasi() {
        val conn = URL(prefs.getServerUrl() + "/api/mutasi").openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        // The key and URL are read each round, so a key saved later applies on the next round
        // without restarting the service.
        conn.setRequestProperty("X-API-Key", prefs.getApiKey())
        try {
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                android.util.Log.w(tag, "Gateway menolak permintaan: HTTP ${conn.responseCode}")
                return
            }
            val body = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            // A reply without store_name keeps the stored name.
            prefs.setStoreName(body.optString("store_name", prefs.getStoreName()))
            val data = body.optJSONArray("data") ?: return
            // The gateway lists the newest first.
            for (i in data.length() - 1 downTo 0) {
                val tx = data.getJSONObject(i)
                // A missing order_sn throws here and ends the round through the loop's catch,
                // while transactions already announced in that round stay marked.
                val orderSn = tx.getString("order_sn")
                if (prefs.isTxSpoken(orderSn)) continue
                val provider = tx.optString("provider", "QRIS")
                val amount = tx.optLong("amount", 0L)
                // The transaction is marked only after the announcement, so if that call throws,
                // the transaction is tried again next round.
                player.umumkanPembayaran(provider, amount)
                prefs.addSpokenTxId(orderSn)
                prefs.addPaymentLog(PaymentLogItem(orderSn, provider, amount, tx.optString("timestamp", "-")))
            }
        } finally {
            // Runs on the early returns too.
            conn.disconnect()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        player.release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
