/*
 * Renders the pairing UI from a PairingState value. PairingScreen picks one child view per state
 * and overlays a demo-mode button at the bottom, except while pairing is confirming or paired. The
 * awaiting view shows the pairing code and refreshes an expiry countdown once a second using
 * secondsUntil and formatMmSs. Retry and demo actions arrive as callbacks, and the expired and
 * failed views both route their button to the same onRetry. The only local state is the countdown
 * value and the demo button's focus request.
 */
package ng.mimu.player.pairing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ng.mimu.core.auth.PairingState
import ng.mimu.player.ui.theme.MimuadsColors
import ng.mimu.player.ui.theme.jetBrainsMono
import ng.mimu.player.ui.theme.plusJakartaSans

/**
 * The pairing screen the player shows while it isn't yet paired.
 * Renders one view per [PairingState], plus a demo-mode button.
 */
@Composable
fun PairingScreen(
    state: PairingState,
    onRetry: () -> Unit,
    onDemo: () -> Unit = {},
) {
    // The children of this Box are stacked, and later ones draw on top. The state view is centred
    // first, and the demo-button layer below is drawn over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MimuadsColors.bg),
        contentAlignment = Alignment.Center,
    ) {
        // Idle and Initialising share the spinner view. Only AwaitingConfirmation and Failed pass
        // data from the state into their view.
        when (state) {
            is PairingState.Idle,
            is PairingState.Initialising,
            -> InitialisingView()

            is PairingState.AwaitingConfirmation ->
                AwaitingView(state.pairingCode, state.expiresAtEpochMs)

            is PairingState.Confirming -> ConfirmingView()

            is PairingState.Paired -> PairedView()

            is PairingState.Expired -> ExpiredView(onRetry = onRetry)

            is PairingState.Failed -> FailedView(
                reason = state.reason,
                onRetry = onRetry,
            )
        }

        // Demo-mode button along the bottom edge, hidden once pairing
        // is confirming or done.
        if (state !is PairingState.Paired && state !is PairingState.Confirming) {
            // This layer fills the whole screen, like the parent, so BottomCenter alignment with
            // 40dp bottom padding pins the button near the bottom edge. The state view stays
            // centred underneath it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 40.dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // The button leaves composition while the state is Confirming or Paired. If the
                // state later returns to one of the other states, it is composed afresh and its
                // first-composition focus request runs again.
                DemoButton(onDemo)
            }
        }
    }
}

/**
 * This has the same spinner-and-label layout as InitialisingView; only the label text differs.
 */
@Composable
fun ConfirmingView() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = MimuadsColors.clay500)
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = "Confirming…",
            color = MimuadsColors.fg,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = plusJakartaSans,
        )
    }
}

@Composable
fun InitialisingView() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = MimuadsColors.clay500)
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = "Connecting to Mimuads…",
            color = MimuadsColors.fg,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = plusJakartaSans,
        )
    }
}

/**
 * No action is offered here. The screen just reports success while playback is started elsewhere.
 */
@Composable
fun PairedView() {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "Paired",
            color = MimuadsColors.moss300,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plusJakartaSans,
            letterSpacing = (-0.3f).sp,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Starting playback…",
            color = MimuadsColors.fg2,
            fontSize = 16.sp,
            fontFamily = plusJakartaSans,
        )
    }
}

/**
 * This view shares its layout with FailedView: a coloured heading, a centred explanation and a
 * clay retry button. Only the texts and heading colour differ.
 */
@Composable
fun ExpiredView(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Pairing code expired",
            color = MimuadsColors.gold300,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plusJakartaSans,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = "Generate a new one and try again.",
            color = MimuadsColors.fg2,
            fontSize = 16.sp,
            fontFamily = plusJakartaSans,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(24.dp))
        ClayButton(onRetry = onRetry, label = "Generate new code")
    }
}

@Composable
fun FailedView(reason: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Pairing failed",
            color = MimuadsColors.danger300,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plusJakartaSans,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The reason string from PairingState.Failed is shown verbatim and centred.
        Text(
            text = reason,
            color = MimuadsColors.fg2,
            fontSize = 16.sp,
            fontFamily = plusJakartaSans,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(24.dp))
        ClayButton(onRetry = onRetry, label = "Try again")
    }
}

@Composable
fun AwaitingView(code: String, expiresAtEpochMs: Long) {
    // 1-second tick keeps the "expires in" readout live. We hold the
    // remaining seconds in state so recomposition only happens when the
    // value actually changes. A new expiry starts a new count.
    var remainingSeconds by remember(expiresAtEpochMs) { mutableStateOf(secondsUntil(expiresAtEpochMs)) }
    // The loop recomputes the remaining time from the wall clock on every tick instead of
    // subtracting one, so delay drift never accumulates. It ends once the value reaches 0. Both
    // this effect and the remembered state are keyed on expiresAtEpochMs, so a new expiry restarts
    // the count from a fresh value.
    LaunchedEffect(expiresAtEpochMs) {
        while (remainingSeconds > 0) {
            delay(1000)
            remainingSeconds = secondsUntil(expiresAtEpochMs)
        }
    }

    Column(
        modifier = Modifier.padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "ENTER THIS CODE IN THE ADMIN CONSOLE",
            color = MimuadsColors.fg2,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = plusJakartaSans,
            letterSpacing = 2.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(28.dp))
        // The 480dp minimum width stops the large code block from narrowing when its text is
        // short.
        Text(
            text = code,
            modifier = Modifier.widthIn(min = 480.dp),
            color = MimuadsColors.fg,
            fontSize = 96.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = jetBrainsMono,
            // Wide tracking between the monospace digits.
            letterSpacing = 12.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(28.dp))
        Text(
            text = "Open the screen in the Admin Console and click \"Pair player\".",
            color = MimuadsColors.fg2,
            fontSize = 16.sp,
            fontFamily = plusJakartaSans,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // For example, an expiry 90.5 s away gives 90, shown as "Expires in 1:30" in fg3. At 30
        // seconds or less the colour turns gold300, and at 0 the text switches to the expired
        // message, still in gold.
        Text(
            text = if (remainingSeconds > 0) "Expires in ${formatMmSs(remainingSeconds)}"
            else "Expired — regenerating shortly",
            color = if (remainingSeconds > 30) MimuadsColors.fg3 else MimuadsColors.gold300,
            fontSize = 14.sp,
            fontFamily = jetBrainsMono,
        )
    }
}

/**
 * This is the low-emphasis demo-mode button. It takes focus on first composition so a D-pad user
 * can reach it.
 */
@Composable
fun DemoButton(onDemo: () -> Unit) {
    // First focusable target on the pairing screen so the D-pad has
    // something to grab.
    val focusRequester = remember { FocusRequester() }
    // Request focus once on first composition.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // runCatching absorbs any exception from requestFocus, for example when the requester is
        // not yet attached to a focusable node. In that case the button simply starts unfocused.
        runCatching { focusRequester.requestFocus() }
    }
    // Low-emphasis button on the raised background.
    Button(
        onClick = onDemo,
        modifier = Modifier.focusRequester(focusRequester),
        shape = RoundedCornerShape(6.dp),
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(
            containerColor = MimuadsColors.bgRaised,
            contentColor = MimuadsColors.fg,
        ),
    ) {
        Text(
            text = "Run demo mode (no pairing)",
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = plusJakartaSans,
        )
    }
}

/**
 * This is the filled clay action button used by the expired and failed views. Its onRetry
 * parameter is simply the onClick handler, whatever it does.
 */
@Composable
fun ClayButton(onRetry: () -> Unit, label: String) {
    Button(
        onClick = onRetry,
        shape = RoundedCornerShape(6.dp),
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(
            containerColor = MimuadsColors.clay500,
            contentColor = MimuadsColors.fg,
        ),
    ) {
        Text(
            text = label,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = plusJakartaSans,
        )
    }
}

/**
 * This returns whole seconds remaining until epochMs, using integer division and clamping at zero.
 * For example, 2999 ms left gives 2, and a time 1500 ms in the past gives −1, which is clamped to
 * 0. Because of truncation, the last partial second already reads as 0, which the countdown treats
 * as expired.
 */
fun secondsUntil(epochMs: Long): Long {
    val now = System.currentTimeMillis()
    return ((epochMs - now) / 1000L).coerceAtLeast(0L)
}

/**
 * Minutes are not wrapped into hours. For example, 125 gives "2:05" and 3725 gives "62:05";
 * seconds always have two digits.
 */
fun formatMmSs(totalSeconds: Long): String {
    val m = totalSeconds / 60
    val s = totalSeconds % 60
    return String.format("%d:%02d", m, s)
}
