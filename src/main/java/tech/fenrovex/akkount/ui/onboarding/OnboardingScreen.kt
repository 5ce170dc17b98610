/*
 * Shows a first-run screen that explains in French that the app only reads one exported JSON file
 * from a synced cloud folder, and lets the user pick that folder with the system document-tree
 * picker. The chosen tree Uri goes to the caller through onFolderPicked, and the caller owns
 * whatever loading follows. If the LoadState it receives is Failed, its message appears above the
 * button so the user can pick again.
 */
package tech.fenrovex.akkount.ui.onboarding

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tech.fenrovex.akkount.data.LoadState

@Composable
fun OnboardingScreen(state: LoadState, onFolderPicked: (Uri) -> Unit) {
    // A null uri means the picker was dismissed without a selection.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) onFolderPicked(uri)
    }
    Column(
        Modifier.fillMaxSize().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it.
        Icon(Icons.Filled.CloudDownload, null, Modifier.height(56.dp), MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(16.dp))
        Text("Bienvenue sur Akkount", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(20.dp))
        Bullet("Cette application est un compagnon de lecture : tableau de bord, balances et états — pas de saisie.")
        Bullet("Elle lit un seul fichier, akkount_companion.json, que vous exportez depuis Akkount sur votre ordinateur.")
        Bullet("Ce fichier transite par votre propre compte Google Drive ou Dropbox — jamais par un serveur Exemple Studio, car il n'y en a aucun.")
        Bullet("Choisissez ci-dessous le dossier synchronisé où votre ordinateur dépose ce fichier.")
        Spacer(Modifier.height(24.dp))
        // Only the Failed state adds text here, and every other LoadState draws the same screen
        // with no error line.
        if (state is LoadState.Failed) {
            Text(state.message, color = Color.Red, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(16.dp))
        }
        // Passing null opens the tree picker without suggesting a starting folder.
        Button(onClick = { launcher.launch(null) }) {
            // The zero-height Spacer adds no horizontal gap, so the space between icon and label
            // comes from the label's leading spaces.
            Icon(Icons.Filled.CreateNewFolder, null); Spacer(Modifier.height(0.dp))
            Text("  Choisir le dossier synchronisé")
        }
    }
}

@Composable
private fun Bullet(text: String) {
    // Top alignment keeps the bullet beside the first line when the text wraps.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Text("•  ", style = MaterialTheme.typography.bodyMedium)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}
