/*
 * Holds one promotion's fields as strings, and only promocode can be reassigned after
 * construction.
 */
package pelrerex.tbsbts.Models

data class AllPromoModels(
    var promocode:String,
    val promoname:String,
    val promodesc:String,
    val promopax:String,
    val promostart:String,
    val promoend:String,
    val promostatus:String
)
