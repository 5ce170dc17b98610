/*
 * Bundles one year's financial reports into one serializable record.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/**
 * Only budget has a default, so decoding tolerates its absence; any other missing field makes
 * decoding fail.
 */
@Serializable
data class CompanionSnapshot(
    val snapshot_version: Int,
    val year: Int,
    val meta: SnapshotMeta,
    val trial_balance: TrialBalance,
    val income_statement: IncomeStatement,
    val sig: Sig,
    val bilan: Bilan,
    val cash_flow: CashFlow,
    val echeancier: Echeancier,
    val trend: Trend,
    /** Optional budget; null when absent. */
    val budget: Budget? = null,
)
