/*
 * Renders a full-screen diagnostics overlay from a DiagnosticsSnapshot and turns its raw values
 * into short display text. DiagnosticsHudHost collects four state flows from DiagnosticsViewModel
 * and passes their current values to DiagnosticsHud. DiagnosticsHud lays out a card with a header,
 * two metric columns, optional action feedback and a row of remote-key hints. All text goes
 * through MonoText, and the row helpers pair a fixed-width grey label with a value. The private
 * formatters at the end substitute "—", "never" or 0 for missing data, so the panel can draw
 * before any snapshot exists.
 */
package ng.mimu.player.diagnostics

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── Palette ────────────────────────────────────────────────────────────────

private val BG_SCRIM   = Color(0xE0000000)
/**
 * Colors are ARGB longs. The card and border are opaque (alpha FF), unlike the translucent scrim
 * above, so the panel stays readable over the dimmed screen behind it.
 */
private val BG_CARD    = Color(0xFF151515)
private val BORDER     = Color(0xFF2A2A2A)
private val FG_1       = Color(0xFFE8E8E8)
private val FG_2       = Color(0xFF888888)
private val ACCENT     = Color(0xFF4A9EFF)
private val SUCCESS    = Color(0xFF43A047)
private val WARNING    = Color(0xFFF9A825)
private val DANGER     = Color(0xFFEF5350)
private val MONO       = FontFamily.Monospace

// ── HUD Host ───────────────────────────────────────────────────────────────

/**
 * Root composable for the diagnostics HUD.
 *
 * Fades the panel in and out following the view model's HUD visibility flag.
 */
@Composable
fun DiagnosticsHudHost(viewModel: DiagnosticsViewModel) {
    // Each collectAsState subscribes on its own, so a new countdown value recomposes the HUD
    // without waiting for a new snapshot.
    val isVisible by viewModel.hudVisible.collectAsState()
    val snapshot  by viewModel.snapshot.collectAsState()
    val countdown by viewModel.countdown.collectAsState()
    val feedback  by viewModel.actionFeedback.collectAsState()

    // During fadeOut the content stays composed, so the panel keeps showing the latest values
    // until the exit animation ends.
    AnimatedVisibility(
        visible = isVisible,
        enter   = fadeIn(),
        exit    = fadeOut(),
    ) {
        DiagnosticsHud(
            snapshot  = snapshot,
            countdown = countdown,
            feedback  = feedback,
        )
    }
}

// ── HUD panel ──────────────────────────────────────────────────────────────

@Composable
fun DiagnosticsHud(
    snapshot: DiagnosticsSnapshot?,
    countdown: Int,
    feedback: String?,
) {
    // The scrim fills the whole screen and centers the card, so whatever is underneath is dimmed
    // for as long as the HUD is shown.
    Box(
        modifier         = Modifier.fillMaxSize().background(BG_SCRIM),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here: clip comes before background so the fill gets rounded
        // corners, and padding comes last so the content sits inside the border.
        Column(
            modifier = Modifier
                .width(760.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(BG_CARD)
                .border(1.dp, BORDER, RoundedCornerShape(16.dp))
                .padding(horizontal = 28.dp, vertical = 22.dp),
        ) {
            // ── Header ────────────────────────────────────────────────────
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment   = Alignment.CenterVertically,
            ) {
                MonoText("⬡  MIMUADS PLAYER  ·  DIAGNOSTICS", color = ACCENT, size = 13, weight = FontWeight.Bold)
                // The countdown is shown exactly as received; nothing here decrements it or acts
                // when it reaches zero.
                MonoText("AUTO-DISMISS ${countdown}s", color = FG_2, size = 11)
            }

            Spacer(Modifier.height(12.dp))
            HorizontalDivider(thickness = 1.dp, color = BORDER)
            Spacer(Modifier.height(14.dp))

            // ── Two-column metrics ─────────────────────────────────────────
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment   = Alignment.Top,
            ) {
                // Left column
                Column(modifier = Modifier.weight(1f)) {
                    SectionLabel("SYSTEM")
                    // When snapshot is null, every row falls back to "—" or 0 instead of failing.
                    DiagRow("STATE",         snapshot?.playerState ?: "—")
                    DiagRow("INTERNET",      networkStatus(snapshot))
                    DiagRow("NETWORK",       snapshot?.networkType ?: "—")
                    DiagRow("HEARTBEAT",     formatAge(snapshot?.lastHeartbeatAt))

                    Spacer(Modifier.height(12.dp))
                    SectionLabel("SCHEDULE")
                    DiagRow("PENDING PLAYS", "${snapshot?.totalPendingPlays ?: 0}")
                    DiagRow("NEXT 24 H",     "${snapshot?.scheduledPlays24h ?: 0} plays")
                    DiagRow("LAST SYNC DOWN", formatSyncLine(
                        snapshot?.lastSyncDownAt,
                        snapshot?.lastSyncDownStatus,
                        snapshot?.lastSyncDownPlaysPulled,
                    ))
                    // This null check also lets the compiler smart-cast snapshot and
                    // lastSyncDownError to non-null, so the next line needs no safe call.
                    if (snapshot?.lastSyncDownError != null) {
                        // The leading spaces indent the label so the error reads as belonging to
                        // the LAST SYNC DOWN row above.
                        DiagRow("  ERROR", snapshot.lastSyncDownError, color = DANGER)
                    }
                    DiagRow("LAST SYNC UP", formatSyncLine(
                        snapshot?.lastSyncUpAt,
                        snapshot?.lastSyncUpStatus,
                        snapshot?.lastSyncUpPlaysPushed,
                    ))
                }

                // Right column
                Column(modifier = Modifier.weight(1f)) {
                    SectionLabel("DOWNLOADS")
                    // Color marks the category of each count, and a missing snapshot shows 0 in
                    // that same color.
                    DiagRowColored("READY",       "${snapshot?.downloadedCreatives ?: 0}", SUCCESS)
                    DiagRowColored("IN PROGRESS", "${snapshot?.downloadingNow ?: 0}",     WARNING)
                    DiagRowColored("PENDING",     "${snapshot?.pendingDownloads ?: 0}",   FG_2)
                    DiagRowColored("FAILED",      "${snapshot?.failedDownloads ?: 0}",    DANGER)

                    Spacer(Modifier.height(12.dp))
                    SectionLabel("STORAGE")
                    // formatBytes(0) returns "0 B", so a missing snapshot looks the same as an
                    // empty cache.
                    DiagRow("CACHE USED",  formatBytes(snapshot?.usedCacheBytes ?: 0L))
                    DiagRow("FREE SPACE",  formatBytes(snapshot?.freeStorageBytes ?: 0L))

                    Spacer(Modifier.height(12.dp))
                    SectionLabel("NOW PLAYING")
                    DiagRow("SOURCE",      snapshot?.currentPlaySource ?: "—")
                    DiagRow("FORMAT",      snapshot?.currentPlayFormat ?: "—")
                    DiagRow("CREATIVE",    snapshot?.currentPlayCreativeId ?: "—")

                    Spacer(Modifier.height(12.dp))
                    SectionLabel("SNAPSHOT TIME")
                    // The let runs only when a snapshot exists; otherwise the row shows "—".
                    DiagRow("COLLECTED",   snapshot?.let { formatTimestamp(it.collectedAt) } ?: "—")
                }
            }

            Spacer(Modifier.height(14.dp))
            HorizontalDivider(thickness = 1.dp, color = BORDER)
            Spacer(Modifier.height(12.dp))

            // ── Action feedback ────────────────────────────────────────────
            if (feedback != null) {
                // The feedback line and its spacer appear only while feedback is non-null, so the
                // hint row shifts down when a message is present.
                MonoText("▶ $feedback", color = SUCCESS, size = 11)
                Spacer(Modifier.height(6.dp))
            }

            // ── Remote-key hints ───────────────────────────────────────────
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment   = Alignment.Top,
            ) {
                // These hints are labels only; no key input is handled in these composables.
                RemoteHint("↑",         "FORCE SYNC")
                RemoteHint("↓",         "CLEAR CACHE")
                RemoteHint("←",         "RESTART")
                RemoteHint("OK / ENTER","SEND REPORT", accent = true)
                RemoteHint("→ / BACK",  "DISMISS")
            }
        }
    }
}

// ── Reusable sub-composables ───────────────────────────────────────────────

@Composable
private fun DiagRow(label: String, value: String, color: Color = FG_1) {
    Row(
        modifier          = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment  = Alignment.Top,
    ) {
        // The fixed 130 dp label width lines values up across rows. weight(1f) gives the value the
        // remaining width, so long text such as an error wraps instead of pushing past the card.
        MonoText(label, color = FG_2, size = 11, modifier = Modifier.width(130.dp))
        MonoText(value, color = color, size = 11, modifier = Modifier.weight(1f))
    }
}

/**
 * Unlike DiagRow, the value is bold and has no weight, so it takes only its own width; it suits
 * short counts.
 */
@Composable
private fun DiagRowColored(label: String, value: String, color: Color) {
    Row(
        modifier          = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment  = Alignment.Top,
    ) {
        MonoText(label, color = FG_2, size = 11, modifier = Modifier.width(130.dp))
        MonoText(value, color = color, size = 11, weight = FontWeight.Bold)
    }
}

/**
 * SectionLabel emits two children with no wrapper, so it stacks vertically only because callers
 * place it inside a Column.
 */
@Composable
fun SectionLabel(label: String) {
    MonoText(label, color = FG_2, size = 9, weight = FontWeight.Bold)
    Spacer(Modifier.height(4.dp))
}

@Composable
fun RemoteHint(key: String, action: String, accent: Boolean = false) {
    // accent = true swaps in blue key styling; only the SEND REPORT hint uses it.
    val keyBg    = if (accent) Color(0xFF1A3A5C) else BORDER
    val keyBorder = if (accent) ACCENT else BORDER
    val keyColor = if (accent) ACCENT else FG_1

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(keyBg)
                .border(1.dp, keyBorder, RoundedCornerShape(6.dp))
                .padding(horizontal = 10.dp, vertical = 5.dp),
        ) {
            MonoText(key, color = keyColor, size = 12, weight = FontWeight.Bold)
        }
        Spacer(Modifier.height(4.dp))
        MonoText(action, color = if (accent) ACCENT else FG_2, size = 10)
    }
}

/**
 * Takes the size as a plain Int, converts it to sp, and always uses the shared monospace family.
 */
@Composable
private fun MonoText(
    text: String,
    color: Color        = FG_1,
    size: Int           = 12,
    weight: FontWeight  = FontWeight.Normal,
    modifier: Modifier  = Modifier,
) = Text(
    text       = text,
    modifier   = modifier,
    color      = color,
    fontSize   = size.sp,
    fontWeight = weight,
    fontFamily = MONO,
)

// ── Formatting helpers ──────────────────────────────────────────────────────

private val TS_FMT = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

/**
 * Shows only the time of day with no date, using the locale captured when TS_FMT was created and
 * the default time zone.
 */
private fun formatTimestamp(ms: Long): String = TS_FMT.format(Date(ms))

private fun formatAge(ms: Long?): String {
    if (ms == null) return "—"
    // A future timestamp gives a negative diff, which falls into the first branch and prints a
    // negative seconds value.
    val diff = System.currentTimeMillis() - ms
    return when {
        // Integer division truncates: a diff of 59,999 ms gives "59s ago" and 90,000 ms gives "1m
        // ago".
        diff < 60_000        -> "${diff / 1_000}s ago"
        // At 3,600,000 ms (one hour) the output switches to hours. For example, 7,300,000 ms
        // prints "2h ago", with no larger unit beyond that.
        diff < 3_600_000     -> "${diff / 60_000}m ago"
        else                 -> "${diff / 3_600_000}h ago"
    }
}

private fun networkStatus(s: DiagnosticsSnapshot?): String {
    if (s == null) return "—"
    // A present snapshot always yields one of these two strings; "—" appears only without a
    // snapshot.
    return if (s.isInternetConnected) "✓ CONNECTED" else "✗ OFFLINE"
}

/**
 * A null time means the sync never ran, so status and count are ignored. For example, a sync 2
 * minutes ago with "success" and 5 gives "2m ago  [OK · 5]".
 */
private fun formatSyncLine(at: Long?, status: String?, extra: Int?): String {
    if (at == null) return "never"
    val age = formatAge(at)
    // Unknown statuses pass through unchanged, and a null status with a known time shows "?".
    val st  = when (status) {
        "success" -> "OK"
        "failed"  -> "FAIL"
        "timeout" -> "TIMEOUT"
        "running" -> "RUNNING"
        else      -> status ?: "?"
    }
    return if (extra != null) "$age  [$st · $extra]" else "$age  [$st]"
}

/**
 * Each branch checks from the largest unit down, so the first threshold that matches picks the
 * unit. Values under 1,024 bytes (except 0) print "0 KB".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes == 0L                          -> "0 B"
    // The divisor is 2^30. For example, 1,610,612,736 bytes becomes "1.50 GB", with the decimal
    // separator taken from the default locale.
    bytes >= 1_073_741_824L              -> "%.2f GB".format(bytes / 1_073_741_824.0)
    // The divisor is 2^20. For example, 5,242,880 bytes prints "5.0 MB", and 1,023 MB still shows
    // in MB.
    bytes >= 1_048_576L                  -> "%.1f MB".format(bytes / 1_048_576.0)
    else                                 -> "${bytes / 1_024} KB"
}
