/*
 * Holds a serializable trial balance: account rows plus grand totals and a balance flag;
 * snake_case property names become the serialized keys unchanged.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

@Serializable
data class TrialBalance(
    val rows: List<Row>,
    val total_debit: Long,
    val total_credit: Long,
    val total_solde_debiteur: Long,
    val total_solde_crediteur: Long,
    val is_balanced: Boolean
) {
    /**
     * Each row pairs an account code and name with its debit, credit and balance amounts.
     */
    @Serializable
    data class Row(
        val code: String,
        val name: String,
        val debit: Long,
        val credit: Long,
        val solde_debiteur: Long,
        val solde_crediteur: Long
    )
}
