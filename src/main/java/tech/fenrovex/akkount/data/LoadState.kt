/*
 * Tracks a snapshot load's progress; Failed carries the message to show.
 */
package tech.fenrovex.akkount.data

sealed interface LoadState {
    data object Idle : LoadState
    data object Loading : LoadState
    data object Loaded : LoadState
    data class Failed(val message: String) : LoadState
}
