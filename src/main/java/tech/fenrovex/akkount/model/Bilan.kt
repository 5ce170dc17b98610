/*
 * Holds a serializable balance sheet made of seven masses and two totals, with all amounts in
 * hundredths.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/** Bilan : ACTIF / PASSIF, 7 masses. Montants en centimes. */
@Serializable
data class Bilan(
    val actif_immobilise: Masse,
    val actif_circulant: Masse,
    val tresorerie_actif: Masse,
    val capitaux_propres: Masse,
    val dettes_financieres: Masse,
    val passif_circulant: Masse,
    val tresorerie_passif: Masse,
    val total_actif: Long,
    val total_passif: Long,
) {
    /**
     * These getters group the masses by side in declaration order, three for assets and four for
     * liabilities. The totals are stored fields and are not derived from these lists.
     */
    fun getActifMasses() = listOf(actif_immobilise, actif_circulant, tresorerie_actif)
    fun getPassifMasses() = listOf(capitaux_propres, dettes_financieres, passif_circulant, tresorerie_passif)
}
