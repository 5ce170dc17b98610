/*
 * Renders the companion dashboard from one CompanionSnapshot: a sync banner on top, then either
 * the snapshot's content, a spinner, or an error card with a retry. DashboardScreen picks which of
 * these to show. DashboardContent then stacks four sections that each read one part of the
 * snapshot: KPI cards, due-date alerts, a trend line chart and a produits/charges bar chart. The
 * three file-level colours tie each series together, so a KPI card, its legend dot, its chart line
 * and its bar share one colour. The two charts scale values from Long amounts to pixels or dp by
 * dividing by a maximum or a range that is clamped to at least 1, so an all-zero snapshot never
 * divides by zero.
 */
package tech.fenrovex.akkount.ui.dashboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tech.fenrovex.akkount.data.LoadState
import tech.fenrovex.akkount.format.Money
import tech.fenrovex.akkount.model.CompanionSnapshot
import tech.fenrovex.akkount.model.Echeancier
import tech.fenrovex.akkount.model.IncomeStatement
import tech.fenrovex.akkount.model.Trend

/**
 * Dashboard : KPIs clés du compagnon. Le graphe d'évolution et le diagramme
 * produits/charges sont dessinés en Compose.
 */
private val ProduitsColor = Color(0xFF2E7D32)

/**
 * Charges orange; AlertsSection repeats this same ARGB value as a literal for its 0–7 j chip.
 */
private val ChargesColor = Color(0xFFE65100)

private val TresorerieColor = Color(0xFF0E9EFF)

@Composable
fun DashboardScreen(
    snapshot: CompanionSnapshot?,
    state: LoadState,
    lastSyncedAt: Date?,
    onRefresh: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        SyncBanner(lastSyncedAt = lastSyncedAt, fiscalYear = snapshot?.year)

        Spacer(Modifier.height(16.dp))

        // Branch order matters: an existing snapshot wins over state. A refresh that is still
        // Loading, or that Failed, keeps showing the last snapshot instead of the spinner or the
        // error card.
        when {
            snapshot != null -> DashboardContent(snapshot)
            state is LoadState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            state is LoadState.Failed -> {
                // The retry button calls the same onRefresh the caller supplies, so retrying goes
                // through whatever reload path the caller wires up.
                ErrorCard(message = state.message, onRetry = onRefresh)
            }
            else -> {
                // No snapshot and not loading: nothing is shown below the banner.
            }
        }
    }
}

@Composable
private fun SyncBanner(lastSyncedAt: Date?, fiscalYear: Int?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.CloudDone, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        // A new French-locale formatter is built on each recomposition; the pattern yields day,
        // abbreviated month and 24-hour time.
        val formatted = if (lastSyncedAt == null) "Aucune synchronisation" else {
            "Dernière synchronisation : " + SimpleDateFormat("d MMM HH:mm", Locale.FRANCE).format(lastSyncedAt)
        }
        // weight(1f) lets the sync text take the remaining width, which pushes the fiscal-year
        // label to the right edge.
        Text(
            formatted,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
        )
        // fiscalYear is null whenever there is no snapshot, so the year label appears only once
        // data has loaded.
        if (fiscalYear != null) {
            Text(
                "Exercice $fiscalYear",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun DashboardContent(snapshot: CompanionSnapshot) {
    Column(modifier = Modifier.fillMaxSize()) {
        KpiGrid(snapshot)
        Spacer(Modifier.height(16.dp))
        AlertsSection(snapshot.echeancier)
        Spacer(Modifier.height(16.dp))
        TrendSection(snapshot.trend)
        Spacer(Modifier.height(16.dp))
        ProduitsChargesSection(snapshot.income_statement)
    }
}

@Composable
private fun KpiGrid(snapshot: CompanionSnapshot) {
    // Four items in two fixed columns give two rows of cards inside a fixed 180dp height.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.height(180.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each Triple is label, amount in cents and text colour; it is destructured in the items
        // block below.
        val items = listOf(
            Triple("Trésorerie", snapshot.cash_flow.closing, TresorerieColor),
            Triple("Produits", snapshot.income_statement.produits, ProduitsColor),
            Triple("Charges", snapshot.income_statement.charges, ChargesColor),
            Triple(
                "Résultat net",
                snapshot.income_statement.resultat,
                if (snapshot.income_statement.resultat < 0) Color.Red else ProduitsColor,
            ),
        )
        items(items) { (label, amountCents, color) ->
            KpiCard(label, amountCents, color)
        }
    }
}

@Composable
private fun KpiCard(label: String, amountCents: Long, color: Color) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(12.dp),
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))
        Text(Money.format(amountCents), color = color, maxLines = 1, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun AlertsSection(echeancier: Echeancier) {
    Column {
        Text("Échéancier", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the retard and j0_7 buckets of the échéancier are shown; any other buckets are
            // not displayed here.
            AlertChip("En retard", echeancier.buckets.retard, Color.Red, Modifier.weight(1f))
            AlertChip("0–7 j", echeancier.buckets.j0_7, Color(0xFFE65100), Modifier.weight(1f))
        }
    }
}

@Composable
private fun AlertChip(label: String, amountCents: Long, color: Color, modifier: Modifier = Modifier) {
    // The chip background is its accent colour at 12% alpha, and the amount text uses the full
    // colour.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(10.dp),
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Text(Money.format(amountCents), color = color, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun TrendSection(trend: Trend) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(12.dp),
    ) {
        Text("Évolution", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // With no points, only a message is shown, with no chart and no legend, so TrendChart
        // always gets a non-empty list from this call.
        if (trend.points.isEmpty()) {
            Text("Pas encore de données historiques.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        } else {
            TrendChart(trend.points, modifier = Modifier.fillMaxWidth().height(200.dp))
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                LegendDot("Produits", ProduitsColor)
                LegendDot("Charges", ChargesColor)
                LegendDot("Trésorerie", TresorerieColor)
            }
        }
    }
}

@Composable
private fun LegendDot(label: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.width(8.dp).height(8.dp).clip(RoundedCornerShape(4.dp)).background(color))
        Spacer(Modifier.width(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun TrendChart(points: List<Trend.Point>, modifier: Modifier = Modifier) {
    // The top of the scale is the largest value across all three series, raised to at least 1. The
    // orElse default of 1 is only reached for an empty list.
    val maxValue = (points.maxOfOrNull { maxOf(it.produits, it.charges, it.treasury) } ?: 1L).coerceAtLeast(1)
    // The bottom of the scale is lowered to at most 0, so the zero baseline is always inside the
    // vertical range even when every value is positive.
    val minValue = (points.minOfOrNull { minOf(it.produits, it.charges, it.treasury) } ?: 0L).coerceAtMost(0)
    // Example: values of 500 produits, 300 charges and -200 trésorerie give max 500, min -200 and
    // range 700. Coercing to at least 1 keeps yOf from dividing by zero.
    val range = (maxValue - minValue).coerceAtLeast(1).toFloat()

    Canvas(modifier = modifier) {
        val w = size.width
        // n points have n-1 gaps across the width. For example, 3 points on 300px give stepX 150
        // and x positions 0, 150 and 300.
        val stepX = if (points.size > 1) w / (points.size - 1) else w

        // Canvas y grows downward, so the scaled value is subtracted from the height. With the
        // example above, yOf(0) = h - 200/700·h, which is about 0.71·h, and yOf(500) = 0, the top
        // edge.
        fun yOf(value: Long): Float = size.height - ((value - minValue) / range * size.height)

        fun drawSeries(values: List<Long>, color: Color) {
            // Each segment joins point i to point i+1. A single-point list gives an empty loop, so
            // nothing is drawn for that series.
            for (i in 0 until values.size - 1) {
                val x0 = i * stepX
                val y0 = yOf(values[i])
                val x1 = (i + 1) * stepX
                val y1 = yOf(values[i + 1])
                drawLine(color, Offset(x0, y0), Offset(x1, y1), strokeWidth = 4f, cap = StrokeCap.Round)
            }
        }

        // The series are drawn in this order, so trésorerie lies on top where lines overlap.
        drawSeries(points.map { it.produits }, ProduitsColor)
        drawSeries(points.map { it.charges }, ChargesColor)
        drawSeries(points.map { it.treasury }, TresorerieColor)
    }
}

@Composable
private fun ProduitsChargesSection(statement: IncomeStatement) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(12.dp),
    ) {
        Text("Produits vs Charges", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // Both bars share one scale based on the larger of the two values. The floor of 1 keeps
        // the divisor above zero when both are 0 or negative.
        val maxValue = maxOf(statement.produits, statement.charges, 1L).toFloat()
        // Bottom alignment makes bars of different heights grow upward from a common baseline. The
        // 140dp row leaves room for a bar of at most 100dp plus the spacer and the label.
        Row(
            modifier = Modifier.fillMaxWidth().height(140.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Bar(label = "Produits", value = statement.produits, maxValue = maxValue, color = ProduitsColor, modifier = Modifier.weight(1f))
            Bar(label = "Charges", value = statement.charges, maxValue = maxValue, color = ChargesColor, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun Bar(label: String, value: Long, maxValue: Float, color: Color, modifier: Modifier = Modifier) {
    // The ratio is clamped to [0.02, 1], so a zero or negative value still shows a 2dp stub.
    // Example: produits 8000 and charges 6000 give bars of 100dp and 75dp.
    val ratio = (value / maxValue).coerceIn(0.02f, 1f)
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((100 * ratio).dp)
                .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                .background(color),
        )
        Spacer(Modifier.height(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun ErrorCard(message: String, onRetry: () -> Unit) {
    // fillMaxSize with centred arrangement places the message and button in the middle of the
    // space left below the banner.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = onRetry) { Text("Réessayer") }
    }
}
