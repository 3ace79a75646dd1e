/*
 * Robolectric tests of promotions and vouchers: the promo list, the promo detail screen with its
 * redeem button, the voucher list and the empty states of both lists. Expected values are fetched
 * from the promo API over HTTP, so the screens are compared with whatever that API returns.
 * PicassoProvider is set up before each test so Picasso can load the pictures. Waits cover both
 * the data and the images arriving. The list helper waits first for the right fragment type and
 * its view, then for the list's adapter, because the data arrives after the fragment is shown.
 */
package pelrerex.tbsbts

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pelrerex.tbsbts.adapter.PromoRecyclerAdapter
import pelrerex.tbsbts.adapter.VoucherRecyclerAdapter
import pelrerex.tbsbts.view.PromoDetailActivity
import pelrerex.tbsbts.view.PromoFragment
import pelrerex.tbsbts.view.VoucherFragment
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PromoTest {

    private val api = "http://mobile.promo-api.example:90/promoapi/"

    @Before
    fun picasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private fun main(user: String): Main2Activity {
        loginAs(user)
        return Robolectric.buildActivity(Main2Activity::class.java).setup().get()
    }

    /** The list a screen shows in [id] once the fragment of type [T] has it filled. */
    private inline fun <reified T : androidx.fragment.app.Fragment> list(main: Main2Activity, id: Int): RecyclerView {
        // Both the fragment type and its view are waited for, since the fragment is swapped in
        // after the click and the view lookup below needs a view to exist.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.frameLayout).let { it is T && it.view != null } }
        val rv = main.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.view!!.findViewById<RecyclerView>(id)
        waitFor { rv.adapter != null }
        return rv
    }

    /**
     * Builds the detail screen straight from a promo's JSON, passed as the "data" string extra,
     * without going through the list.
     */
    private fun detail(promo: JSONObject) =
        Robolectric.buildActivity(PromoDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PromoDetailActivity::class.java)
            .putExtra("data", promo.toString())).setup().get()

    /** Taps redeem and reads the result dialog: header, body and which picture it shows. */
    private fun redeem(screen: Activity): List<Any> {
        // The dialog showing before the tap is kept so the wait ends only on a new AlertDialog,
        // not one left from an earlier redeem.
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<Button>(R.id.redeem_btn).performClick()
        waitFor { ShadowDialog.getLatestDialog().let { it !== before && it is AlertDialog } }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // The picture is identified by comparing constant states with the success and sadface
        // drawables. first throws if it is neither.
        val img = d.findViewById<ImageView>(R.id.msgimg)!!.drawable.constantState
        return listOf(d.findViewById<TextView>(R.id.msg_header)!!.text.toString(), d.findViewById<TextView>(R.id.msg_id)!!.text.toString(),
            listOf(R.drawable.success, R.drawable.sadface).first { screen.getDrawable(it)!!.constantState == img })
    }

    private fun promos() = JSONArray(URL(api + "getAllPromo").readText())

    /**
     * Returns the feed entry with the given promo_code, and throws NoSuchElementException if there
     * is none.
     */
    private fun promo(code: String) = promos().let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first { it["promo_code"] == code } }

    @Test
    fun promotionsDetailAndRedeem() {
        val main = main("alice")
        main.findViewById<Button>(R.id.promo_btn).performClick()
        val feed = promos()
        val rv = list<PromoFragment>(main, R.id.promolist)
        assertEquals(feed.length(), rv.adapter!!.itemCount)
        // Each row must show its entry's name and description in feed order, and then wait until
        // its picture is loaded.
        for (i in 0 until feed.length()) {
            val r = row(rv, i)
            assertEquals(listOf(feed.getJSONObject(i)["promo_name"], feed.getJSONObject(i)["promo_desc"]), listOf(text(r, R.id.promo_title), text(r, R.id.promo_desc)))
            waitFor { r.findViewById<ImageView>(R.id.promo_image).drawable != null }
        }
        // RAYA25's position is looked up in the feed instead of assumed, so the test holds if the
        // feed order changes.
        val raya = (0 until feed.length()).first { feed.getJSONObject(it)["promo_code"] == "RAYA25" }
        row(rv, raya).findViewById<Button>(R.id.seemorebtn).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PromoDetailActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(PromoDetailActivity::class.java, intent).setup().get()
        val p = feed.getJSONObject(raya)
        assertEquals("Raya Promo", screen.supportActionBar!!.title)
        assertEquals(listOf(p["promo_start_date"], p["promo_end_date"], p["promo_desc"]),
            listOf(R.id.promo_detail_start, R.id.promo_detail_end, R.id.promo_detail_desc).map { text(screen.window.decorView, it) })
        waitFor { screen.findViewById<ImageView>(R.id.promo_detail_img).drawable != null }
        // The first redeem succeeds. A second one on the same promo is refused with the sadface
        // picture, so a user can redeem a promo only once.
        assertEquals(listOf("Redeem success!", "Please check your vouchers at the left menu", R.drawable.success), redeem(screen))
        assertEquals(listOf("Sorry,", "You cant redeem this promo again.", R.drawable.sadface), redeem(screen))

        // The new voucher is listed under My vouchers.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.voucher, 0)
        // Row 0 of the voucher list holds the code just redeemed.
        assertEquals("RAYA25", text(row(list<VoucherFragment>(main, R.id.voucher_recycler), 0), R.id.voucher_code))
    }

    @Test
    fun redeemRules() {
        val raya = promo("RAYA25")
        loginAs("")
        // An empty user name counts as not logged in.
        assertEquals(listOf("Sorry,", "Please login first.", R.drawable.sadface), redeem(detail(raya)))
        loginAs("alice")
        // CNY18 is a promo the screen treats as expired.
        assertEquals(listOf("Sorry,", "Promotion has expired.", R.drawable.sadface), redeem(detail(promo("CNY18"))))
        // bob has redeemed one voucher and made one purchase.
        loginAs("bob")
        assertEquals(listOf("Sorry,", "This promotion has reached its maximum capacity", R.drawable.sadface), redeem(detail(raya)))
        // Not a member: the server's redemption count is -1.
        loginAs("nobody")
        assertEquals(listOf("Sorry,", "Redeem Failed. Please try again later", R.drawable.sadface), redeem(detail(raya)))
        // Offline, the redemption count can't be had.
        loginAs("alice")
        offline { assertEquals(listOf("Sorry,", "Redeem Failed. Please try again later", R.drawable.sadface), redeem(detail(raya))) }
    }

    @Test
    fun myVouchers() {
        // Setting doOutput makes this a POST with the form body username=bob. The first voucher in
        // the reply is what row 0 must show.
        val con = URL(api + "fetchVouchers").openConnection() as HttpURLConnection
        con.doOutput = true
        con.outputStream.write("&username=bob".toByteArray())
        val v = JSONArray(con.inputStream.reader().readText()).getJSONObject(0)
        val main = main("bob")
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.voucher, 0)
        val rv = list<VoucherFragment>(main, R.id.voucher_recycler)
        assertEquals(main.getString(R.string.myvouchers), main.title.toString())
        assertEquals(1, rv.adapter!!.itemCount)
        val r = row(rv, 0)
        // The redeem date is the part of updated_at before the first space, i.e. the date without
        // its time.
        assertEquals(listOf(v["promo_code"], v["promo_bar_code"], v.getString("updated_at").substringBefore(" ")),
            listOf(R.id.voucher_code, R.id.barcode_val, R.id.redeem_date).map { text(r, it) })
        // The barcode image must be set as soon as the row is bound, while the voucher picture
        // loads later and needs a wait.
        assertNotNull(r.findViewById<ImageView>(R.id.voucher_barcode_img).drawable)
        waitFor { r.findViewById<ImageView>(R.id.voucher_img).drawable != null }
    }

    @Test
    fun emptyStates() {
        // No vouchers: the empty message.
        val carol = main("carol")
        carol.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.voucher, 0)
        val vouchers = list<VoucherFragment>(carol, R.id.voucher_recycler)
        // With no vouchers, the error text next to the list in its parent is visible, and the list
        // is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, (vouchers.parent as View).findViewById<View>(R.id.voucher_err_msg).visibility)
        assertEquals(View.INVISIBLE, vouchers.visibility)

        // Offline, the promo status reads "0": the no-promotion message.
        offline {
            val main = main("alice")
            main.findViewById<Button>(R.id.promo_btn).performClick()
            waitFor { main.findViewById<TextView>(R.id.errormsg)?.visibility == View.VISIBLE }
            assertEquals(main.getString(R.string.nopromo), main.findViewById<TextView>(R.id.errormsg).text.toString())
            assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.promolist).visibility)
        }

        // An empty object is drawn as a hidden row, in both lists; the row recycled for a real one shows again.
        val c = RuntimeEnvironment.getApplication()
        // The adapters are bound by hand, outside any activity. Index 0 is an empty object and
        // index 1 a real entry, and both are bound into the same holder. This shows that a row
        // hidden for an empty object is made visible again when reused.
        val promoAdapter = PromoRecyclerAdapter(c, JSONArray("[{}]").put(promo("RAYA25")))
        val promoRow = promoAdapter.onCreateViewHolder(FrameLayout(c), 0).also { promoAdapter.onBindViewHolder(it, 0) }
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(promoRow.promocard.visibility, promoRow.seemore.visibility))
        promoAdapter.onBindViewHolder(promoRow, 1)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(promoRow.promocard.visibility, promoRow.seemore.visibility))
        val voucherAdapter = VoucherRecyclerAdapter(c, JSONArray("[{}]").put(JSONObject(mapOf("promo_code" to "RAYA25", "promo_bar_code" to "250501000123", "updated_at" to "2025-05-01 10:20:00"))))
        val voucherRow = voucherAdapter.onCreateViewHolder(FrameLayout(c), 0).also { voucherAdapter.onBindViewHolder(it, 0) }
        // In the voucher row, errormsg follows the card: hidden for the empty object and visible
        // again for a real voucher.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(voucherRow.vouchercard.visibility, voucherRow.errormsg.visibility))
        voucherAdapter.onBindViewHolder(voucherRow, 1)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(voucherRow.vouchercard.visibility, voucherRow.errormsg.visibility))
    }
}
