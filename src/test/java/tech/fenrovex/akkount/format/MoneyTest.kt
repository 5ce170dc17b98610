package tech.fenrovex.akkount.format

import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyTest {
    @Test
    fun formatsCentimesWithGroupsSignAndCurrency() {
        assertEquals("1,240,890.00 USD", Money.format(124_089_000, "USD"))
        // Inner groups keep their zeros; the leading group has none.
        assertEquals("12,000,005.07 USD", Money.format(1_200_000_507, "USD"))
        assertEquals("-1,234.56 CDF", Money.format(-123_456, "CDF"))
        assertEquals("0.05 USD", Money.format(5, "USD"))
        assertEquals("-0.99", Money.formatBare(-99))
        assertEquals("1,000.00", Money.formatBare(100_000))
    }
}
