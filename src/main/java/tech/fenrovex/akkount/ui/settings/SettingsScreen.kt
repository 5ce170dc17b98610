/*
 * Renders a settings screen showing the last sync time, a button to sync now, a
 * confirmation-guarded action to change the cloud folder, and a fixed privacy note. The caller
 * owns the sync time and both actions. The only local state is whether the confirmation dialog is
 * open, so onChangeFolder runs only after the user confirms in that dialog.
 */
package tech.fenrovex.akkount.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun SettingsScreen(
    lastSyncAt: Date?,
    onRefresh: () -> Unit,
    onChangeFolder: () -> Unit,
) {
    // Kept across recompositions by remember; it starts as false again if the screen leaves the
    // composition.
    var showConfirm by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("Synchronisation", style = MaterialTheme.typography.titleMedium)

        // A null date means no sync has happened yet. Otherwise the pattern gives the day without
        // a leading zero, the full French month name, and 24-hour time.
        val syncLabel = if (lastSyncAt == null) {
            "Aucune synchronisation"
        } else {
            // A new formatter is built on each recomposition and formats in the device's default
            // time zone.
            val fmt = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.FRANCE)
            "Dernière synchronisation : ${fmt.format(lastSyncAt)}"
        }
        Text(syncLabel, style = MaterialTheme.typography.bodyMedium)

        Button(onClick = onRefresh) { Text("Synchroniser maintenant") }

        Divider()

        // This only opens the dialog and does not call onChangeFolder itself.
        OutlinedButton(onClick = { showConfirm = true }) { Text("Changer de dossier de cloud") }

        Text(
            "Akkount ne lit qu'un seul fichier, akkount_companion.json, exporté depuis votre ordinateur vers votre propre Google Drive ou Dropbox. " +
                "Aucune donnée ne transite par un serveur Exemplar Studio.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    if (showConfirm) {
        // Dismissing from outside or pressing Annuler only closes the dialog. Déconnecter closes
        // it first and then calls onChangeFolder.
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text("Changer de dossier") },
            confirmButton = {
                TextButton(onClick = {
                    showConfirm = false
                    onChangeFolder()
                }) { Text("Déconnecter") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) { Text("Annuler") }
            },
        )
    }
}
