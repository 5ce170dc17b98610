package tech.fenrovex.akkount.ui.dashboard

import kotlin.jvm.internal.Lambda

// Default key lambda for the KpiGrid items: every item gets a null key.
internal object KpiGridDefaultKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * The item is ignored; a null key leaves keying to item position.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
