/*
 * Builds a small QR card pinned to the bottom-left of its parent that links a screen to its deal
 * page, with a caption cycling through QR_PROMPTS. QrOfferOverlay forms the URL, asks encodeQr for
 * a bitmap once per URL, and drives the caption index from a coroutine loop. encodeQr turns the
 * ZXing bit matrix into a black-and-white ARGB bitmap and maps any failure to null, which the
 * composable treats as a reason to draw nothing.
 */
package ng.mimu.player.ui

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.delay

// Rotating label copy shown below the QR.
val QR_PROMPTS = listOf(
    "Scan here for offers",
    "Scan for today's deal",
    "Point your camera here",
    "Deals from this shop",
)

/**
 * Persistent QR code overlay. Renders a small ~96dp QR
 * resolving to `{portalBaseUrl}/deal/{screenId}`.
 *
 * Renders nothing when [screenId] is null or blank, or when the QR cannot be encoded.
 */
@Composable
fun QrOfferOverlay(
    screenId: String?,
    modifier: Modifier = Modifier,
    portalBaseUrl: String = "https://portal.example",
) {
    if (screenId.isNullOrBlank()) return
    val url = "$portalBaseUrl/deal/$screenId"
    // The bitmap is rebuilt only when url changes, and the 320px image is scaled to fit the 76dp
    // Image.
    val qr = remember(url) { encodeQr(url, 320) } ?: return

    // Cycle through prompt copy every 3.5s.
    var promptIdx by remember { mutableIntStateOf(0) }
    // Keyed on Unit, the loop starts once when the overlay enters composition and is cancelled
    // when it leaves; the first delay holds prompt 0 for a full 3.5s before changing.
    LaunchedEffect(Unit) {
        delay(3500)
        while (true) {
            // With four prompts the index runs 0, 1, 2, 3, 0, advancing every 3.5s.
            promptIdx = (promptIdx + 1) % QR_PROMPTS.size
            delay(3500)
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Modifier order matters: the outer padding is a margin outside the clipped white card,
        // and the inner 10dp padding surrounds a 96dp content column, so the card is 116dp wide.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 28.dp, top = 0.dp, end = 0.dp, bottom = 24.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(10.dp)
                .width(96.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Image(
                bitmap = qr.asImageBitmap(),
                contentDescription = "Scan for offers",
                modifier = Modifier.size(76.dp),
            )
            // The fixed 24dp height keeps the card from resizing as captions of different lengths
            // fade over 500ms.
            Crossfade(
                targetState = promptIdx,
                modifier = Modifier.height(24.dp),
                animationSpec = tween(500),
                label = "qr-prompt",
                // The prompt text is drawn by the lambda kept in QrPromptLabel.kt.
                content = QrPromptLabel.content,
            )
        }
    }
}

/**
 * Encode [content] to a [Bitmap] QR code at [sizePx] x [sizePx].
 * Returns null on any encoding error (caller renders nothing rather than crash).
 */
fun encodeQr(content: String, sizePx: Int): Bitmap? = kotlin.runCatching {
    // Level H lets the code still scan with part of it covered, and a one-module margin leaves a
    // small quiet zone inside the white card.
    val hints = mapOf(
        EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
        EncodeHintType.MARGIN to 1,
    )
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
    val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    val black = 0xFF000000.toInt()
    val white = 0xFFFFFFFF.toInt()
    // For a 320px QR this is 102,400 setPixel calls, paid once per URL because of remember.
    for (x in 0 until sizePx) {
        for (y in 0 until sizePx) {
            // A true cell is a dark module.
            bmp.setPixel(x, y, if (matrix[x, y]) black else white)
        }
    }
    // The bitmap is the block's value, and any exception from encode or createBitmap becomes null
    // via getOrNull.
    bmp
}.getOrNull()
