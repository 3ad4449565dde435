/*
 * Draws a brand badge in the top-right corner of the area it is given: a circular logo, a white
 * dot that pulses without end, and a one-line wordmark with a drop shadow. A single infinite
 * transition drives the dot's alpha, and the caller's modifier goes on a full-size box that the
 * badge row aligns against.
 */
package ng.mimu.player.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ng.mimu.player.R
import ng.mimu.player.ui.theme.MimuadsColors
import ng.mimu.player.ui.theme.plusJakartaSans

@Composable
fun BrandOverlay(modifier: Modifier = Modifier) {
    // The transition lasts as long as this composable stays in composition and has no stop
    // condition, so the pulse runs until the overlay is removed.
    val heartbeat = rememberInfiniteTransition(label = "brand-heartbeat")
    // Reading the value through the delegate makes this composable recompose on every animation
    // frame. In Reverse mode one leg fades from 1 to 0.20 over 850 ms and the next returns over
    // another 850 ms, so a full pulse takes 1.7 s.
    val dotAlpha by heartbeat.animateFloat(
        initialValue = 1f,
        targetValue = 0.20f,
        animationSpec = infiniteRepeatable(
            animation = tween(850, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "heartbeat-alpha",
    )

    // fillMaxSize lets the badge reach the parent's top-right corner rather than wrapping its own
    // content.
    Box(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 20.dp, end = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = R.drawable.mimuads_logo),
                contentDescription = "Mimuads",
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape),
            )
            // alpha comes first in the chain so the clipped white fill fades as a whole.
            Box(
                modifier = Modifier
                    .alpha(dotAlpha)
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(Color.White),
            )
            // Clip overflow with one line cuts off a wordmark that does not fit, with no wrapping
            // and no ellipsis. The translucent black shadow, shifted 1 px down, keeps the text
            // readable on light backgrounds.
            Text(
                text = "Mimuads",
                color = MimuadsColors.clay700,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = plusJakartaSans,
                overflow = TextOverflow.Clip,
                maxLines = 1,
                style = TextStyle(
                    shadow = Shadow(
                        color = Color(0x99000000),
                        offset = Offset(0f, 1f),
                        blurRadius = 6f,
                    ),
                ),
            )
        }
    }
}
