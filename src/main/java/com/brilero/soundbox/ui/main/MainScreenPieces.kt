/*
 * Reusable Compose content for the main screen, each stored as a lambda value rather than declared
 * as a composable function. Each lambda's receiver matches the slot it fills. RowScope lambdas are
 * icon-plus-text labels for button content. The plain lambdas are field labels. The ColumnScope
 * lambdas fill cards, and the LazyItemScope lambda is one list item. The only link between them is
 * that emptyLogsItem wraps emptyLogsContent in a bordered card. Nothing here holds state, so the
 * pieces can be used in any order.
 */
package com.brilero.soundbox.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilero.soundbox.theme.BorderColor
import com.brilero.soundbox.theme.DarkSurface
import com.brilero.soundbox.theme.EmeraldDark
import com.brilero.soundbox.theme.EmeraldLight
import com.brilero.soundbox.theme.TextDim
import com.brilero.soundbox.theme.TextMuted
import com.brilero.soundbox.theme.TextWhite

/**
 * Each piece is a val in an object, so its lambda is created once and the same reference is passed
 * on every recomposition.
 */
internal object MainScreenPieces {
    /**
     * Every icon in this object has a null contentDescription, so it is treated as decorative and
     * the adjacent text is the only accessible label. Here the icon and the text share one fixed
     * tint.
     */
    internal val requestUnrestrictedLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Bolt, 
            null, 
            modifier = Modifier.size(18.dp), 
            tint = Color(0xFF1E1B4B)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            "Ubah ke Tidak Dibatasi (1-Klik)", 
            color = Color(0xFF1E1B4B), 
            fontSize = 12.sp, 
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The Text has no color, so it takes the content color of the enclosing container, while the
     * icon keeps its fixed tint.
     */
    internal val batterySettingsLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Settings, 
            null, 
            modifier = Modifier.size(16.dp), 
            tint = Color(0xFFFBBF24)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            "Buka Menu Baterai di Pengaturan HP", 
            fontSize = 11.sp, 
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * The ColumnScope receiver lets this be passed directly as card content. It lays out a single
     * row: a status badge, then two lines of text.
     */
    internal val batteryUnrestrictedContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The clip comes before the background so the fill is painted as a circle. The 20dp
            // icon centred in a 34dp circle leaves (34 - 20) / 2 = 7dp of fill on every side.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(EmeraldDark.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.CheckCircle, 
                    null, 
                    modifier = Modifier.size(20.dp), 
                    tint = EmeraldLight
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this column all the row width left after the 34dp badge and the
            // 12dp spacer, so long text wraps inside the card rather than being measured past its
            // edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "Baterai: Tidak Dibatasi (Optimal 24 Jam)", 
                    color = EmeraldLight, 
                    fontSize = 12.sp, 
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Aplikasi bebas berjalan di latar belakang tanpa dibekukan sistem Android.", 
                    color = TextMuted, 
                    fontSize = 11.sp
                )
            }
        }
    }

    /**
     * There is no receiver here, unlike the button labels, so this fits a label slot that takes a
     * plain composable.
     */
    internal val serverUrlLabel: @Composable () -> Unit = {
        Text("Server URL Gateway")
    }

    internal val apiKeyLabel: @Composable () -> Unit = {
        Text("API Key Toko Anda")
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Save, 
            null, 
            modifier = Modifier.size(16.dp), 
            tint = TextWhite
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("Simpan", color = TextWhite, fontSize = 12.sp)
    }

    /**
     * The "\n" splits the label into a name line and an amount line. The amount is fixed text and
     * is not computed from any value.
     */
    internal val testGoPayLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.VolumeUp, 
            null, 
            modifier = Modifier.size(18.dp), 
            tint = TextWhite
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "GoPay\nRp 5.000", 
            color = TextWhite, 
            fontSize = 11.sp, 
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This has the same layout as testGoPayLabel, and only the fixed text differs.
     */
    internal val testShopeePayLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.VolumeUp, 
            null, 
            modifier = Modifier.size(18.dp), 
            tint = TextWhite
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "ShopeePay\nRp 25.000", 
            color = TextWhite, 
            fontSize = 11.sp, 
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The icon and gap are smaller than in the other labels (14dp and 4dp), which keeps this label
     * compact beside 11sp text.
     */
    internal val reloadLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Refresh, 
            null, 
            modifier = Modifier.size(14.dp), 
            tint = EmeraldLight
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("Muat Ulang", color = EmeraldLight, fontSize = 11.sp)
    }

    /**
     * The Box centres the text block within the padded width, while TextAlign.Center centres each
     * wrapped line inside that block. Both are needed for the multi-line message to look centred.
     */
    internal val emptyLogsContent: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Belum ada transaksi baru yang masuk saat soundbox aktif.\nBegitu ada pembeli membayar QRIS, mutasi akan tampil dan disuarakan di sini.", 
                color = TextDim, 
                fontSize = 12.sp, 
                textAlign = TextAlign.Center, 
                lineHeight = 18.sp
            )
        }
    }

    /**
     * outlinedCardBorder().copy replaces only the brush, so the default border width is kept while
     * the color changes to BorderColor. The LazyItemScope receiver lets this be used directly as
     * list item content.
     */
    internal val emptyLogsItem: @Composable LazyItemScope.() -> Unit = {
        Card(
            shape = RoundedCornerShape(16.dp), 
            colors = CardDefaults.cardColors(containerColor = DarkSurface), 
            border = CardDefaults.outlinedCardBorder().copy(brush = SolidColor(BorderColor)), 
            content = emptyLogsContent
        )
    }
}
