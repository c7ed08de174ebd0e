/*
 * Builds the single main screen in Compose and links it to MonitoringService through
 * PreferencesManager. MainScreen copies the stored settings into Compose state and writes them
 * back when the user saves or flips the switch. It starts or stops the service whenever the switch
 * state changes. The store name and payment log that the service writes reach the screen through a
 * preferences listener, and the battery exemption is checked again on each resume. PaymentRow
 * renders one log entry, and the screen keeps its own speech player for the two sample buttons.
 */
package com.brilero.soundbox.ui.main

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.brilero.soundbox.MonitoringService
import com.brilero.soundbox.PaymentLogItem
import com.brilero.soundbox.PreferencesManager
import com.brilero.soundbox.R
import com.brilero.soundbox.SoundboxTtsPlayer
import com.brilero.soundbox.theme.DarkBg
import com.brilero.soundbox.theme.DarkSurface
import com.brilero.soundbox.theme.EmeraldLight
import com.brilero.soundbox.theme.GoPayGreen
import com.brilero.soundbox.theme.ShopeeOrange
import com.brilero.soundbox.theme.TextMuted
import com.brilero.soundbox.theme.TextWhite
import java.util.Locale

/**
 * Layar utama: status monitoring, pengaturan gateway, tes suara, riwayat mutasi dan status baterai.
 */
@Composable
fun MainScreen() {
    val context = LocalContext.current
    // The application context keeps the remembered objects from holding a reference to the
    // activity.
    val prefs = remember { PreferencesManager(context.applicationContext) }
    val player = remember { SoundboxTtsPlayer(context.applicationContext) }
    // This player is separate from the service's. It is released when MainScreen leaves
    // composition, so a recreate builds a new one.
    DisposableEffect(player) { onDispose { player.release() } }

    var storeName by remember { mutableStateOf(prefs.getStoreName()) }
    var logs by remember { mutableStateOf(prefs.getRecentLogs()) }
    var serverUrl by remember { mutableStateOf(prefs.getServerUrl()) }
    var apiKey by remember { mutableStateOf(prefs.getApiKey()) }
    var monitoring by remember { mutableStateOf(prefs.isServiceEnabled()) }
    // Starts as false and is set by the resume check below, so the request buttons show until that
    // first check runs.
    var unrestricted by remember { mutableStateOf(false) }

    // Payments and the store name that the monitoring service stores show while the screen is open.
    DisposableEffect(prefs) {
        // SharedPreferences holds listeners only weakly, so the onDispose lambda's reference is
        // what keeps this one alive. Any changed key reloads both the store name and the log.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            storeName = prefs.getStoreName()
            logs = prefs.getRecentLogs()
        }
        prefs.registerListener(listener)
        onDispose { prefs.unregisterListener(listener) }
    }
    // The service follows the switch, and an enabled monitor runs again when the app starts.
    LaunchedEffect(monitoring) {
        // Also runs on first composition, so a stored enabled flag starts the service when the
        // screen opens. A disabled flag just calls stopService, which does nothing when no service
        // runs.
        val intent = Intent(context, MonitoringService::class.java)
        // startForegroundService obliges MonitoringService to call startForeground, which its
        // onStartCommand does.
        if (monitoring) ContextCompat.startForegroundService(context, intent) else context.stopService(intent)
    }
    // Runs on every resume, so coming back from the battery settings swaps the buttons for the
    // card; nothing needs undoing on pause.
    LifecycleResumeEffect(Unit) {
        // A missing PowerManager makes the comparison false, so the buttons show.
        unrestricted = context.getSystemService(PowerManager::class.java)
            ?.isIgnoringBatteryOptimizations(context.packageName) == true
        onPauseOrDispose {}
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(DarkBg).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.logo_brilero), null, Modifier.size(44.dp))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(storeName, color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(if (monitoring) "Monitoring aktif" else "Monitoring mati", color = TextMuted, fontSize = 12.sp)
                }
                // Changing the state restarts the LaunchedEffect keyed on it. The stored flag lets
                // the next launch start the service again.
                Switch(checked = monitoring, onCheckedChange = {
                    monitoring = it
                    prefs.setServiceEnabled(it)
                })
            }
        }
        item {
            if (unrestricted) {
                Card(colors = CardDefaults.cardColors(containerColor = DarkSurface), content = MainScreenPieces.batteryUnrestrictedContent)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The package URI asks about this app alone; the outlined button below opens
                    // the whole optimization list instead.
                    Button(
                        onClick = {
                            context.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                Uri.parse("package:${context.packageName}")))
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFBBF24)),
                        content = MainScreenPieces.requestUnrestrictedLabel
                    )
                    OutlinedButton(
                        onClick = { context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) },
                        modifier = Modifier.fillMaxWidth(),
                        content = MainScreenPieces.batterySettingsLabel
                    )
                }
            }
        }
        item {
            // The fields change only local state, so nothing is stored or seen by the service
            // until Simpan is pressed.
            OutlinedTextField(serverUrl, { serverUrl = it }, Modifier.fillMaxWidth(),
                label = MainScreenPieces.serverUrlLabel, singleLine = true)
        }
        item {
            OutlinedTextField(apiKey, { apiKey = it }, Modifier.fillMaxWidth(),
                label = MainScreenPieces.apiKeyLabel, singleLine = true)
        }
        item {
            // Reading the values back shows what PreferencesManager kept: per the app test,
            // surrounding spaces and a trailing slash are dropped. The service uses the new values
            // from its next round.
            Button(
                onClick = {
                    prefs.setServerUrl(serverUrl)
                    prefs.setApiKey(apiKey)
                    serverUrl = prefs.getServerUrl()
                    apiKey = prefs.getApiKey()
                },
                modifier = Modifier.fillMaxWidth(),
                content = MainScreenPieces.saveLabel
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Sample announcements through the screen's own player, so nothing is logged or
                // marked as spoken. 5000 is read as lima ribu and 25000 as dua puluh lima ribu.
                Button(
                    onClick = { player.umumkanPembayaran("gopay", 5000) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = GoPayGreen),
                    content = MainScreenPieces.testGoPayLabel
                )
                Button(
                    onClick = { player.umumkanPembayaran("shopeepay", 25000) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = ShopeeOrange),
                    content = MainScreenPieces.testShopeePayLabel
                )
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Riwayat Mutasi", Modifier.weight(1f), color = TextWhite, fontWeight = FontWeight.Bold)
                // Rereads the stored log on demand, in addition to the listener's updates.
                TextButton(onClick = { logs = prefs.getRecentLogs() }, content = MainScreenPieces.reloadLabel)
            }
        }
        // An empty log shows one placeholder item. Otherwise there is one PaymentRow per entry in
        // stored order, newest first according to PreferencesManagerTest.
        if (logs.isEmpty()) item(content = MainScreenPieces.emptyLogsItem) else items(logs) { PaymentRow(it) }
    }
}

/**
 * One log entry: the provider in capitals, the order number with its timestamp, and the amount in
 * rupiah with dot grouping.
 */
@Composable
private fun PaymentRow(item: PaymentLogItem) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = DarkSurface)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // For example, gopay shows as GOPAY.
                Text(item.provider.uppercase(), color = TextWhite, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("${item.orderSn} • ${item.timestamp}", color = TextMuted, fontSize = 11.sp)
            }
            // Locale.US groups with commas, which are then swapped for dots: 25000 becomes 25,000
            // and is shown as Rp 25.000.
            Text(
                "Rp " + String.format(Locale.US, "%,d", item.amount).replace(',', '.'),
                color = EmeraldLight, fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}
