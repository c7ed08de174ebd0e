/*
 * Checks AngkaTerbilang in two ways: spelling long numbers in Indonesian words, and building the
 * payment sentence from a provider name and an amount.
 */
package com.brilero.soundbox

import org.junit.Assert.assertEquals
import org.junit.Test

class AngkaTerbilangTest {
    @Test
    fun numbersInIndonesianWords() {
        // The cases cover the irregular forms (sepuluh, sebelas, seratus, seribu) and a negative
        // number spoken with minus. They also cover one trillion, which comes back as plain
        // digits.
        mapOf(
            0L to "nol",
            7L to "tujuh",
            10L to "sepuluh",
            11L to "sebelas",
            15L to "lima belas",
            40L to "empat puluh",
            99L to "sembilan puluh sembilan",
            100L to "seratus",
            150L to "seratus lima puluh",
            305L to "tiga ratus lima",
            1000L to "seribu",
            1500L to "seribu lima ratus",
            25_000L to "dua puluh lima ribu",
            111_111L to "seratus sebelas ribu seratus sebelas",
            2_000_000L to "dua juta",
            3_000_000_001L to "tiga miliar satu",
            -25L to "minus dua puluh lima",
            1_000_000_000_000L to "1000000000000"
        ).forEach { (angka, kata) -> assertEquals(kata, AngkaTerbilang.konversi(angka)) }
    }

    @Test
    fun providerNamesInTheSentence() {
        // Provider names are matched after trimming and regardless of case. An unknown or empty
        // name falls back to QRIS, and the sentence shape never changes.
        mapOf(
            " GoPay " to "GoPay",
            "SHOPEE" to "ShopeePay",
            "bri" to "Bank BRI",
            "linkaja" to "QRIS",
            "" to "QRIS"
        ).forEach { (provider, nama) ->
            assertEquals("Telah diterima pada $nama sejumlah seribu rupiah", AngkaTerbilang.buatKalimatNotifikasi(provider, 1000))
        }
    }
}
