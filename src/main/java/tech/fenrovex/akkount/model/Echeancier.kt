/*
 * Serializable pairing of an EcheanceItem list with an EcheanceBuckets value, both required.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

@Serializable
data class Echeancier(
    val items: List<EcheanceItem>,
    val buckets: EcheanceBuckets,
)
