package com.brilero.soundbox

/**
 * Model item riwayat pembayaran yang diterima.
 */
data class PaymentLogItem(
    val orderSn: String,
    val provider: String,
    val amount: Long,
    val timestamp: String
)
