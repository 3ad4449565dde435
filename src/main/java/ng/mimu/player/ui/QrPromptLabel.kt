package ng.mimu.player.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import ng.mimu.player.ui.theme.plusJakartaSans

/**
 * The prompt lambda expects promptIndex to be a valid index into QR_PROMPTS; any other value fails
 * with an index-out-of-bounds error while composing.
 */
internal object QrPromptLabel {

    // Renders the QR prompt text for the given prompt index.
    internal var content: @Composable (Int) -> Unit = { promptIndex: Int ->
        Text(
            text = QR_PROMPTS[promptIndex],
            color = Color(0xFF0E0D0B),
            fontSize = 9.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = plusJakartaSans,
            textAlign = TextAlign.Center,
            lineHeight = 11.sp,
        )
    }
}
