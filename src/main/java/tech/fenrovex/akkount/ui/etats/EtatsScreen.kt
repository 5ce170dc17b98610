/*
 * Shows two statements held in a Sig and a Bilan, with a segmented toggle to switch between them.
 * Nothing is drawn until both are non-null. The selected view is kept in local remembered state as
 * 0 or 1. The Sig view lists its lines with is_solde lines emphasised. The Bilan view lists actif
 * masses and their total, then passif masses and their total, and each masse shows its label and
 * total above its own lines. Every amount passes through Money.format.
 */
package tech.fenrovex.akkount.ui.etats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import tech.fenrovex.akkount.format.Money
import tech.fenrovex.akkount.model.Bilan
import tech.fenrovex.akkount.model.Masse
import tech.fenrovex.akkount.model.Sig

/** Sub-toggle SIG / Bilan. */
@Composable
fun EtatsScreen(sig: Sig?, bilan: Bilan?) {
    // Declared before the null check so the chosen tab survives recompositions during which sig or
    // bilan is briefly null.
    var selected by remember { mutableIntStateOf(0) } // 0 = SIG, 1 = Bilan

    // Both inputs are required even though only one view is visible at a time. If either is null
    // the screen renders empty, with no placeholder.
    if (sig == null || bilan == null) return

    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // The itemShape arguments are index and count, fixed at 2. Adding a third button means
            // updating every count.
            SegmentedButton(
                selected = selected == 0,
                onClick = { selected = 0 },
                shape = SegmentedButtonDefaults.itemShape(0, 2),
            ) { Text("SIG") }
            SegmentedButton(
                selected = selected == 1,
                onClick = { selected = 1 },
                shape = SegmentedButtonDefaults.itemShape(1, 2),
            ) { Text("Bilan") }
        }
        Divider(Modifier.padding(vertical = 8.dp))
        // Any value other than 0 falls through to the Bilan view.
        if (selected == 0) SigList(sig) else BilanList(bilan)
    }
}

@Composable
private fun SigList(sig: Sig) {
    LazyColumn {
        // Each is_solde line gets 8.dp vertical padding instead of 3.dp, plus a title style and
        // the onSurface colour. Other lines stay bodyMedium in onSurfaceVariant.
        items(sig.lines) { line ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = if (line.is_solde) 8.dp else 3.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    line.label,
                    style = if (line.is_solde) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
                )
                Text(
                    Money.format(line.montant),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (line.is_solde) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun BilanList(bilan: Bilan) {
    LazyColumn {
        // Fixed order: header, masses, total, 12.dp gap, then the same three for passif.
        item { SectionHeader("ACTIF") }
        // Each masse becomes one lazy item, so all of its lines are composed together inside that
        // item.
        items(bilan.getActifMasses()) { MasseBlock(it) }
        // The total is read from bilan as given. It is not summed from the masses shown above.
        item { TotalRow("TOTAL ACTIF", bilan.total_actif) }
        item { Spacer(Modifier.height(12.dp)) }
        item { SectionHeader("PASSIF") }
        items(bilan.getPassifMasses()) { MasseBlock(it) }
        item { TotalRow("TOTAL PASSIF", bilan.total_passif) }
    }
}

@Composable
private fun SectionHeader(title: String) {
    Text(title, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(vertical = 6.dp))
}

@Composable
private fun MasseBlock(masse: Masse) {
    // Label and total share one row, with the total pushed to the right edge by SpaceBetween.
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(masse.label, style = MaterialTheme.typography.titleSmall)
            Text(Money.format(masse.total), style = MaterialTheme.typography.titleSmall)
        }
        // Lines are laid out eagerly in a plain Column, not lazily.
        masse.lines.forEach { line ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    line.name,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                Text(
                    Money.format(line.montant),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun TotalRow(label: String, total: Long) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, style = MaterialTheme.typography.titleSmall)
        Text(Money.format(total), style = MaterialTheme.typography.titleSmall)
    }
}
