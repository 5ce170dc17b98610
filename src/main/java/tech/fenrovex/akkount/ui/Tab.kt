/*
 * Enumerates four fixed tabs; declaration order sets each tab's ordinal.
 */
package tech.fenrovex.akkount.ui

/** Main-scaffold tabs. */
internal enum class Tab {
    DASHBOARD,
    BALANCE,
    ETATS,
    SETTINGS,
}
