/*
 * Spells a Long out as Indonesian words and wraps that text in a payment-received sentence.
 * konversi picks a magnitude band, converts the leading part and the remainder with recursive
 * calls, and joins them with the band's word. buatKalimatNotifikasi maps the provider to a display
 * name and embeds konversi's result.
 */
package com.brilero.soundbox

/**
 * Utilitas konversi angka ke terbilang Bahasa Indonesia.
 */
object AngkaTerbilang {

    /**
     * Indexed directly by values 1 to 11, since sepuluh and sebelas are single words; zero is
     * handled before any lookup.
     */
    private val satuan = arrayOf(
        "", "satu", "dua", "tiga", "empat", "lima", "enam", "tujuh",
        "delapan", "sembilan", "sepuluh", "sebelas"
    )

    fun konversi(angka: Long): String {
        return when {
            angka < 0 -> "minus " + konversi(-angka)
            angka == 0L -> "nol"
            angka < 12L -> satuan[angka.toInt()]
            // 12 to 19 take the ones word plus belas, e.g. 15 gives konversi(5) + " belas" = "lima
            // belas".
            angka < 20L -> konversi(angka - 10) + " belas"
            angka < 100L -> {
                val hasil = konversi(angka / 10) + " puluh"
                val sisa = angka % 10
                if (sisa != 0L) "$hasil ${konversi(sisa)}" else hasil
            }
            // One hundred uses the fused prefix seratus instead of satu ratus, e.g. 150 gives
            // "seratus lima puluh".
            angka < 200L -> {
                val sisa = angka - 100
                "seratus" + if (sisa != 0L) " ${konversi(sisa)}" else ""
            }
            angka < 1000L -> {
                val hasil = konversi(angka / 100) + " ratus"
                val sisa = angka % 100
                if (sisa != 0L) "$hasil ${konversi(sisa)}" else hasil
            }
            // The same rule holds for a thousand: 1500 gives "seribu lima ratus".
            angka < 2000L -> {
                val sisa = angka - 1000
                "seribu" + if (sisa != 0L) " ${konversi(sisa)}" else ""
            }
            angka < 1_000_000L -> {
                val hasil = konversi(angka / 1000) + " ribu"
                val sisa = angka % 1000
                if (sisa != 0L) "$hasil ${konversi(sisa)}" else hasil
            }
            angka < 1_000_000_000L -> {
                val hasil = konversi(angka / 1_000_000) + " juta"
                val sisa = angka % 1_000_000
                if (sisa != 0L) "$hasil ${konversi(sisa)}" else hasil
            }
            // Values of one trillion or more fall through to else and come back as digits.
            angka < 1_000_000_000_000L -> {
                val hasil = konversi(angka / 1_000_000_000) + " miliar"
                val sisa = angka % 1_000_000_000
                if (sisa != 0L) "$hasil ${konversi(sisa)}" else hasil
            }
            else -> angka.toString()
        }
    }

    /**
     * Bangun teks notifikasi lengkap dari provider dan nominal.
     * Contoh: "Telah diterima pada QRIS sejumlah dua puluh ribu rupiah"
     */
    fun buatKalimatNotifikasi(provider: String, amount: Long): String {
        val namaProvider = when (provider.trim().lowercase()) {
            "gopay" -> "GoPay"
            "dana" -> "DANA"
            "ovo" -> "OVO"
            "shopeepay", "shopee" -> "ShopeePay"
            "bca" -> "BCA"
            "mandiri" -> "Bank Mandiri"
            "bri" -> "Bank BRI"
            else -> "QRIS"
        }
        val terbilang = konversi(amount)
        return "Telah diterima pada $namaProvider sejumlah $terbilang rupiah"
    }
}
