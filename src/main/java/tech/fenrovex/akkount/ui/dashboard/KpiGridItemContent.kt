package tech.fenrovex.akkount.ui.dashboard

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Lambda

// Item content lambda for the KpiGrid: renders a KpiCard(label, value, color)
// for the item at the given index.
internal class KpiGridItemContent(private val items: List<Triple<String, Long, Color>>) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Int, p3: Composer, p4: Int) {
        // An out-of-range p2 throws.
        val kpi = items[p2]
        // p3 is passed on as the composer, and 0 replaces p4 as KpiCard's last argument.
        KpiCard(kpi.first, kpi.second, kpi.third, p3, 0)
    }
}
