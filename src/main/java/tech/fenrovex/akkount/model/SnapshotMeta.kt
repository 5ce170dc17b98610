/*
 * Snapshot metadata whose fields all default to null when missing.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotMeta(
    val company: String? = null,
    val exported_at: String? = null,
    val currency: String? = null,
)
