/*
 * Describes one dated amount with its day count, overdue flag and bucket label as a serializable
 * record.
 */
package tech.fenrovex.akkount.model

import kotlinx.serialization.Serializable

/**
 * Properties such as entry_date are used unchanged as serialized keys, since no SerialName
 * overrides appear.
 */
@Serializable
data class EcheanceItem(
    val code: String,
    val name: String,
    val kind: String,
    val entry_date: String,
    val due_date: String,
    val reference: String,
    val description: String,
    val amount: Long,
    val days: Int,
    val overdue: Boolean,
    val bucket: String,
)
