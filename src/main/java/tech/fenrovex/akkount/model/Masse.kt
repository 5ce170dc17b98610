/*
 * Serializable masse summary: a label, its coded lines and a total stored as given, not summed
 * here.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/** Synthèse par masse. */
@Serializable
data class Masse(
    val label: String,
    val lines: List<Line>,
    val total: Long,
) {
    @Serializable
    data class Line(
        val code: String,
        val name: String,
        val montant: Long               // signé
    )
}
