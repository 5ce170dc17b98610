/*
 * Reads the companion JSON from the granted folder and publishes the parsed snapshot, its load
 * state and its sync time as state flows. Onboarding stores the tree grant through FolderAccess
 * and then refreshes, while a reset drops the grant and clears all three flows. refresh sets
 * Loading on the calling thread, reads and decodes on the IO dispatcher, and applies the result
 * back in viewModelScope.
 */
package tech.fenrovex.akkount.data

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

import tech.fenrovex.akkount.format.Money
import tech.fenrovex.akkount.model.CompanionSnapshot

/**
 * Loads the Akkount companion snapshot from the folder the user granted at
 * onboarding (read via the Storage Access Framework). A refresh re-reads the file.
 */
class SnapshotStore(private val appContext: Context) : ViewModel() {
    /**
     * Unknown keys are skipped, so extra fields in the file do not make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Null until the first successful load and again after a reset; a failed refresh keeps the
     * previous snapshot.
     */
    private val _snapshot = MutableStateFlow<CompanionSnapshot?>(null)
    val snapshot: StateFlow<CompanionSnapshot?> = _snapshot.asStateFlow()

    private val _state = MutableStateFlow<LoadState>(LoadState.Idle)
    val state: StateFlow<LoadState> = _state.asStateFlow()

    /**
     * When the snapshot was last successfully read. Taken from the file's
     * `meta.exported_at` (when the desktop app exported it), falling back to the
     * local time we read it.
     */
    private val _lastSyncedAt = MutableStateFlow<Date?>(null)
    val lastSyncedAt: StateFlow<Date?> = _lastSyncedAt.asStateFlow()

    fun isOnboarded(): Boolean = FolderAccess.isConfigured(appContext)

    /** A folder was granted at onboarding — load it. */
    fun completeOnboarding(treeUri: Uri) {
        FolderAccess.store(appContext, treeUri)
        // refresh runs after store so that isConfigured sees the new URI.
        refresh()
    }

    /** Forget the granted folder and the loaded snapshot. */
    fun resetOnboarding() {
        FolderAccess.clear(appContext)
        _snapshot.value = null
        _state.value = LoadState.Idle
        _lastSyncedAt.value = null
    }

    /** Re-read the snapshot from the granted folder. */
    fun refresh() {
        // With no stored URI the state goes straight to Failed and no coroutine is started.
        if (!FolderAccess.isConfigured(appContext)) {
            _state.value = LoadState.Failed("Aucun dossier configuré.")
            return
        }
        _state.value = LoadState.Loading
        viewModelScope.launch {
            // loadSnapshot returns a Result instead of throwing, so fold handles both outcomes; on
            // success the sync time falls back to now when exported_at is absent or does not
            // parse, and a non-empty currency replaces Money.currentCurrency.
            withContext(Dispatchers.IO) { loadSnapshot() }.fold(
                onSuccess = { snap ->
                    _snapshot.value = snap
                    _lastSyncedAt.value =
                        snap.meta.exported_at?.let(::parseExportedAt) ?: Date()
                    snap.meta.currency?.takeIf { it.isNotEmpty() }?.let { Money.currentCurrency = it }
                    _state.value = LoadState.Loaded
                },
                onFailure = { e ->
                    _state.value = LoadState.Failed(e.message ?: "Échec de la synchronisation.")
                },
            )
        }
    }

    private fun loadSnapshot(): Result<CompanionSnapshot> {
        // A missing file gets its own message before any read is attempted.
        val file = FolderAccess.snapshotFile(appContext)
            ?: return Result.failure(
                IllegalStateException(
                    "Aucun fichier akkount_companion.json trouvé dans ce dossier. " +
                        "Lancez un export depuis Akkount sur votre ordinateur.",
                ),
            )
        // Any failure while opening, reading or decoding becomes one unreadable-format failure
        // that keeps the original cause.
        return try {
            val text = appContext.contentResolver.openInputStream(file.uri)?.use { input ->
                input.readBytes().decodeToString()
            } ?: throw IllegalStateException("Impossible de lire le fichier.")
            Result.success(json.decodeFromString<CompanionSnapshot>(text))
        } catch (e: Throwable) {
            Result.failure(
                IllegalStateException(
                    "Le fichier akkount_companion.json est illisible (format " +
                        "inattendu). Relancez un export depuis le bureau.",
                    e,
                ),
            )
        }
    }

    /**
     * Parses a leading yyyy-MM-dd'T'HH:mm:ss in the device's default time zone; text that fails to
     * parse gives null.
     */
    private fun parseExportedAt(iso: String): Date? = runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(iso)
    }.getOrNull()
}
