package tech.fenrovex.akkount.ui.dashboard

import kotlin.jvm.internal.Lambda

// Key lambda for the KpiGrid items; p1 is the index into items.
internal class KpiGridItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * p1 must be a valid index into items; keys are never null.
     */
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
