/*
 * Holds named Long amounts and an ordered list of labelled lines as one serializable value; it
 * computes nothing, so no relation between the totals is checked here.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization defaults each property name, underscores included, is the serialized
 * key, so renaming a field changes the format.
 */
@Serializable
data class Sig(
    val ventes_march: Long,
    val achats_march: Long,
    val var_stock_march: Long,
    val marge_commerciale: Long,
    val production: Long,
    val conso_ext: Long,
    val valeur_ajoutee: Long,
    val subventions: Long,
    val impots_taxes: Long,
    val charges_personnel: Long,
    val ebe: Long,
    val autres_produits: Long,
    val autres_charges: Long,
    val dotations: Long,
    val resultat_exploitation: Long,
    val produits_fin: Long,
    val charges_fin: Long,
    val resultat_financier: Long,
    val rao: Long,
    val hao_produits: Long,
    val hao_charges: Long,
    val resultat_hao: Long,
    val participation: Long,
    val impot_resultat: Long,
    val resultat_net: Long,
    val resultat_avant_impot: Long,
    val lines: List<Line>,
) {
    /**
     * One labelled amount whose is_solde flag is only carried along; nothing here reads it.
     */
    @Serializable
    data class Line(
        val label: String,
        val montant: Long,
        val is_solde: Boolean,
    )
}
