/*
 * Carries one period's cash flow amounts as Long values that kotlinx.serialization can encode and
 * decode.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/**
 * Amounts are stored exactly as passed; nothing checks how they relate.
 */
@Serializable
data class CashFlow(
    val opening: Long,
    val operating: Long,
    val investing: Long,
    val financing: Long,
    val variation: Long,
    val closing: Long,
)
