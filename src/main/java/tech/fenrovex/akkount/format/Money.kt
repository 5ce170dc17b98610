/*
 * Turns a signed amount in hundredths into text using only integer arithmetic: a comma-grouped
 * integer part, a two-digit fraction and a currency code. formatBare passes an empty code.
 */
package tech.fenrovex.akkount.format

/** Format des montants stockés en centimes entiers. Jamais de division décimale. */
object Money {

    var currentCurrency: String = "CDF"

    fun format(minor: Long, currency: String = currentCurrency): String {
        val signe = if (minor < 0) "-" else ""
        val abs = Math.abs(minor)
        val entier = abs / 100
        val cents = abs % 100

        // Séparateur de milliers "," : "1,240,890.00 USD".
        val parties = ArrayList<String>()
        if (entier == 0L) parties.add("0")
        var reste = entier
        while (reste > 0) {
            val part = reste % 1000
            reste /= 1000
            // Each group is inserted at the front, and every group except the leftmost is
            // zero-padded, so 1005000 becomes 1,005,000.
            parties.add(0, if (reste > 0) String.format("%03d", part) else part.toString())
        }
        val entierFmt = parties.joinToString(",")

        return "$signe$entierFmt.${String.format("%02d", cents)} $currency".trim()
    }

    fun formatBare(minor: Long): String = format(minor, currency = "").trim()
}
