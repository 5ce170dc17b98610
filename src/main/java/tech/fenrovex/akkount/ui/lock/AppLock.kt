/*
 * Keeps the app behind a lock screen that asks for biometric or device-credential authentication.
 * LockScreen first checks availability with canAuthenticate, then launchPrompt shows the system
 * BiometricPrompt and reports back through a success/message callback. The screen keeps the latest
 * message in Compose state and shows it under the title. A prompt opens once when the screen first
 * composes and again on each press of the unlock button. Success clears the message and calls
 * onUnlocked, while a cancellation leaves the current message as it is.
 */
package tech.fenrovex.akkount.ui.lock

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** Cancellations are handled silently so refusing the prompt doesn't error. */
private fun launchPrompt(
    activity: FragmentActivity,
    onResult: (success: Boolean, error: String?) -> Unit,
) {
    // The main executor runs the callbacks on the main thread, where LockScreen writes Compose
    // state and calls onUnlocked.
    val executor = ContextCompat.getMainExecutor(activity)
    val callback =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                onResult(true, null)

            override fun onAuthenticationError(
                errorCode: Int,
                errString: CharSequence,
            ) {
                // A user cancel or a tap on the negative button gives a null message, so
                // LockScreen shows no error for a refusal.
                val cancelled =
                    errorCode == BiometricPrompt.ERROR_USER_CANCELED ||
                        errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                onResult(false, if (cancelled) null else errString.toString())
            }

            // Called for a biometric that was not recognised; it reports a fixed message.
            override fun onAuthenticationFailed() {
                onResult(false, "Échec de l'authentification.")
            }
        }
    val prompt = BiometricPrompt(activity, executor, callback)
    val info =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle("Déverrouiller Akkount")
            .setSubtitle("Authentifiez-vous pour voir vos comptes")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL,
            )
            .build()
    prompt.authenticate(info)
}

/** Lock screen that asks for biometric or device credential authentication before unlocking. */
@Composable
fun LockScreen(
    activity: FragmentActivity,
    onUnlocked: () -> Unit,
) {
    // Null means no error is shown; remember keeps the value across recompositions.
    var error by remember { mutableStateOf<String?>(null) }

    fun attempt() {
        // Checking first shows a clear message instead of opening a prompt that cannot succeed.
        if (!canAuthenticate(activity)) {
            error = "Aucune authentification disponible sur cet appareil."
            return
        }
        launchPrompt(activity) { success, message ->
            if (success) {
                error = null
                onUnlocked()
            } else if (message != null) {
                error = message
            }
        }
    }

    // The Unit key runs the effect once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { attempt() }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier.height(64.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(16.dp))
        Text("Akkount", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Vos comptes sont verrouillés",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The extra spacing and the red text appear only while an error is set.
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(
                it,
                color = Color.Red,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(24.dp))
        Button(onClick = { attempt() }) { Text("Déverrouiller") }
    }
}

private fun canAuthenticate(activity: FragmentActivity): Boolean {
    val manager = BiometricManager.from(activity)
    val authenticators =
        BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
    // Any other status, such as no hardware or nothing enrolled, counts as unavailable.
    return manager.canAuthenticate(authenticators) ==
        BiometricManager.BIOMETRIC_SUCCESS
}
