/*
 * Holds one year's budget as serializable data: produits and charges row lists, each with budget
 * and actual amounts, plus totals and results stored as given.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

@Serializable
data class Budget(
    val year: Int,
    val produits: List<Row>,
    val charges: List<Row>,
    val total_produits_budget: Long,
    val total_produits_actual: Long,
    val total_charges_budget: Long,
    val total_charges_actual: Long,
    val resultat_prevu: Long,
    val resultat_realise: Long,
) {
    /**
     * Nothing here derives ecart or taux from budget and actual; they hold whatever values are
     * passed in.
     */
    @Serializable
    data class Row(
        val code: String,
        val name: String,
        val budget: Long,
        val actual: Long,
        val ecart: Long,
        val taux: Double,
    )
}
