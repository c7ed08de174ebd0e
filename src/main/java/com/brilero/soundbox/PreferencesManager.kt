package com.brilero.soundbox

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Pengelola penyimpanan preferensi lokal aplikasi berbasis SharedPreferences native Android.
 * Menyimpan URL server, API Key, nama toko, status aktif monitoring,
 * riwayat ID transaksi yang sudah dibunyikan, serta riwayat log pembayaran.
 */
class PreferencesManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("brilero_soundbox_prefs", Context.MODE_PRIVATE)

    companion object {
        const val DEFAULT_SERVER_URL = "https://api.example"

        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_API_KEY = "api_key"
        private const val KEY_STORE_NAME = "store_name"
        private const val KEY_SERVICE_ENABLED = "service_enabled"
        private const val KEY_SPOKEN_IDS = "spoken_id_list"
        private const val KEY_RECENT_LOGS = "recent_logs"
    }

    // --- URL Server ---
    fun getServerUrl(): String =
        prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL

    fun setServerUrl(value: String) {
        // Trailing slashes are stripped so that paths can be appended with a single "/".
        prefs.edit().putString(KEY_SERVER_URL, value.trim().trimEnd('/')).apply()
    }

    // --- API Key Merchant ---
    fun getApiKey(): String = prefs.getString(KEY_API_KEY, "") ?: ""

    fun setApiKey(value: String) {
        prefs.edit().putString(KEY_API_KEY, value.trim()).apply()
    }

    // --- Nama Toko ---
    fun getStoreName(): String =
        prefs.getString(KEY_STORE_NAME, "Toko Contoh") ?: "Toko Contoh"

    fun setStoreName(value: String) {
        prefs.edit().putString(KEY_STORE_NAME, value.trim()).apply()
    }

    // --- Status Aktif / Matikan Monitoring ---
    fun isServiceEnabled(): Boolean = prefs.getBoolean(KEY_SERVICE_ENABLED, false)

    fun setServiceEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_SERVICE_ENABLED, value).apply()
    }

    // --- Penyimpanan ID Transaksi yang Sudah Diputar Suara ---
    fun getSpokenTxIds(): MutableSet<String> {
        // Stored one ID a line, oldest first, so that the set keeps the order they were spoken in.
        return (prefs.getString(KEY_SPOKEN_IDS, "") ?: "").lines().filter { it.isNotEmpty() }.toCollection(LinkedHashSet())
    }

    /**
     * Read, modify and write is not atomic, so concurrent callers can drop each other's IDs.
     */
    fun addSpokenTxId(id: String) {
        val current = getSpokenTxIds()
        current.remove(id)
        current.add(id)
        // Jika lebih dari 500 ID, hanya 400 ID yang disimpan
        if (current.size > 500) {
            // The set is in the order the IDs were spoken, so takeLast(400) keeps the newest 400,
            // the new ID among them.
            val list = current.toList().takeLast(400)
            prefs.edit().putString(KEY_SPOKEN_IDS, list.joinToString("\n")).apply()
        } else {
            prefs.edit().putString(KEY_SPOKEN_IDS, current.joinToString("\n")).apply()
        }
    }

    fun isTxSpoken(id: String): Boolean {
        return getSpokenTxIds().contains(id)
    }

    // --- Pemberitahuan perubahan (riwayat dan nama toko dari layanan monitoring) ---
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    // --- Riwayat Log Transaksi ---
    fun getRecentLogs(): List<PaymentLogItem> {
        val logStr = prefs.getString(KEY_RECENT_LOGS, "[]") ?: "[]"
        val list = mutableListOf<PaymentLogItem>()
        // Malformed stored JSON produces the items parsed so far, or an empty list, rather than an
        // exception.
        try {
            val arr = JSONArray(logStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(
                    PaymentLogItem(
                        orderSn = obj.optString("order_sn", "-"),
                        provider = obj.optString("provider", "QRIS"),
                        amount = obj.optLong("amount", 0L),
                        timestamp = obj.optString("timestamp", "-")
                    )
                )
            }
        } catch (e: Exception) {
        }
        return list
    }

    /**
     * The newest item goes to index 0 and the list is capped at 30 entries. Any failure silently
     * skips the save.
     */
    fun addPaymentLog(item: PaymentLogItem) {
        try {
            val currentList = getRecentLogs().toMutableList()
            // Tambahkan item di paling atas
            currentList.add(0, item)
            // Batasi maksimal simpan 30 riwayat terkini
            val truncatedList = currentList.take(30)
            
            val jsonArr = JSONArray()
            for (logItem in truncatedList) {
                val obj = JSONObject()
                obj.put("order_sn", logItem.orderSn)
                obj.put("provider", logItem.provider)
                obj.put("amount", logItem.amount)
                obj.put("timestamp", logItem.timestamp)
                jsonArr.put(obj)
            }
            prefs.edit().putString(KEY_RECENT_LOGS, jsonArr.toString()).apply()
        } catch (e: Exception) {
        }
    }
}
