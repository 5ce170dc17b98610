/*
 * Shows a trial balance as a searchable list of accounts, each with a debit and a credit balance
 * column, followed by a totals footer. BalanceScreen keeps the search text, filters the balance
 * rows by code or name, draws each kept row with BalanceRow and ends with TotalsRow. Both row
 * kinds use the same 170dp right-aligned columns, so row figures line up under the totals.
 */
package tech.fenrovex.akkount.ui.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.fenrovex.akkount.format.Money
import tech.fenrovex.akkount.model.TrialBalance

@Composable
fun BalanceScreen(
    balance: TrialBalance?,
) {
    // Declared before the early return, so the query stays remembered across compositions where
    // balance is null.
    var q by remember { mutableStateOf("") }
    // With no balance, nothing is drawn, not even the search field.
    if (balance == null) return

    // Recomputed only when the query or the balance changes. A blank query, including one of only
    // spaces, keeps every row. For example, "60" keeps an account coded "601000" and any account
    // whose name contains "60".
    val rows = remember(q, balance) {
        if (q.isBlank()) balance.rows
        else balance.rows.filter {
            // Case-insensitive substring match on either the code or the name, so "caisse" also
            // matches "Caisse".
            it.code.contains(q, ignoreCase = true) || it.name.contains(q, ignoreCase = true)
        }
    }

    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Filtre
        OutlinedTextField(
            value = q,
            onValueChange = { q = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Rechercher un compte") },
            singleLine = true
        )

        Divider(Modifier.padding(vertical = 8.dp))

        // Lignes
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(rows) { row ->
                BalanceRow(row)
            }
        }

        // Totaux
        Divider()
        // Totals come from the whole balance, not from the filtered rows, so a search never
        // changes them.
        TotalsRow(balance)
    }
}

@Composable
internal fun BalanceRow(
    row: TrialBalance.Row,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(row.code, style = MaterialTheme.typography.bodyMedium)
            // The two leading spaces separate the name from the code; maxLines = 1 keeps each
            // account to a single name line.
            Text("  ${row.name}", maxLines = 1, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End, // on pousse tout à droite
            verticalAlignment = Alignment.Top
        ) {
            // A zero balance shows a dash instead of a formatted amount. The debit column is 170dp
            // wide with 16dp end padding, so its text ends 16dp before the credit column.
            Text(
                if (row.solde_debiteur != 0L) Money.format(row.solde_debiteur) else "—",
                Modifier.width(170.dp).padding(end = 16.dp), // espace entre D et C
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodySmall
            )
            // Same 170dp width as the totals credit column, which keeps the figures aligned.
            Text(
                if (row.solde_crediteur != 0L) Money.format(row.solde_crediteur) else "—",
                Modifier.width(170.dp),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun TotalsRow(
    balance: TrialBalance,
) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) pushes the warning to the right end of the header line.
            Text("TOTAUX", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            // The warning icon and label appear only when is_balanced is false; the icon has no
            // content description.
            if (!balance.is_balanced) {
                Icon(Icons.Filled.WarningAmber, null, tint = Color.Red)
                Text(" Déséquilibre", color = Color.Red, style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Unlike the rows, the totals are always formatted, even when zero, and are shown in
            // bold.
            Text(
                Money.format(balance.total_solde_debiteur),
                Modifier.width(170.dp).padding(end = 16.dp),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                Money.format(balance.total_solde_crediteur),
                Modifier.width(170.dp),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}
