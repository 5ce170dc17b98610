package tech.fenrovex.akkount.data

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.edit
import androidx.documentfile.provider.DocumentFile

/**
 * Holds the Storage Access Framework tree grant for the folder the user points the
 * app at. The grant's URI is persisted so we can read `akkount_companion.json` from it
 * on every refresh without re-asking.
 */
private const val PREFS = "akkount_folder_access"
private const val KEY_URI = "tree_uri"

object FolderAccess {
    fun isConfigured(context: Context): Boolean = storedUri(context) != null

    /** Persist a granted tree URI (takes a persistable read permission so it survives reboots). */
    fun store(context: Context, treeUri: Uri) {
        // The permission is taken before the URI is saved, so if taking it throws, nothing is
        // stored and isConfigured stays false.
        context.contentResolver.takePersistableUriPermission(
            treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        prefs(context).edit { putString(KEY_URI, treeUri.toString()) }
    }

    /** Forget the granted folder. */
    fun clear(context: Context) {
        storedUri(context)?.let {
            // Releasing throws if the grant is already gone. Swallowing that still lets the stored
            // URI be removed below.
            runCatching {
                context.contentResolver.releasePersistableUriPermission(
                    it, Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
        prefs(context).edit { remove(KEY_URI) }
    }

    /** The companion JSON file inside the granted folder, or null if not configured or it isn't there. */
    fun snapshotFile(context: Context): DocumentFile? {
        val uri = storedUri(context) ?: return null
        // Null when the tree can't be opened or the folder holds no file with exactly this name.
        return DocumentFile.fromTreeUri(context, uri)?.findFile("akkount_companion.json")
    }

    private fun storedUri(context: Context): Uri? =
        prefs(context).getString(KEY_URI, null)?.let(Uri::parse)

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
