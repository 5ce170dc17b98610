package tech.fenrovex.akkount.ui.dashboard

import kotlin.jvm.internal.Lambda

// Content-type lambda for the KpiGrid items; p1 is the index into items.
internal class KpiGridItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * contentType receives the item at p1, not the index, and may return null.
     */
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
