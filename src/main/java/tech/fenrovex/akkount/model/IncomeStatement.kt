/*
 * Serializable record of three Long totals; resultat is stored as given, not computed here.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

@Serializable
data class IncomeStatement(
    val charges: Long,
    val produits: Long,
    val resultat: Long,
)
