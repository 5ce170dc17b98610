package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/** Echeances split by aging: overdue, 0‑7d, 8‑30d, >30d. */
@Serializable
data class EcheanceBuckets(
    val retard: Long,
    val j0_7: Long,
    val j8_30: Long,
    val j30p: Long,
)
