/*
 * Holds labelled parallel series and joins them by index into Point rows through the points
 * property.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/**
 * Series are matched to labels by index, so values past the length of labels are dropped by
 * points.
 */
@Serializable
data class Trend(
    val granularity: String,
    val labels: List<String>,
    val produits: List<Long>,
    val charges: List<Long>,
    val resultat: List<Long>,
    val treasury: List<Long>,
) {
    /**
     * A single row holding the four series values at one label's index.
     */
    data class Point(
        val label: String,
        val produits: Long,
        val charges: Long,
        val resultat: Long,
        val treasury: Long,
    )

    // One point per label; series shorter than the labels yield 0.
    val points: List<Point>
        get() = labels.indices.map { i ->
            Point(
                label = labels[i],
                produits = produits.getOrElse(i) { 0L },
                charges = charges.getOrElse(i) { 0L },
                resultat = resultat.getOrElse(i) { 0L },
                treasury = treasury.getOrElse(i) { 0L },
            )
        }
}
