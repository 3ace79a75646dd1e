/*
 * Robolectric tests of the purchase history screen. Each screen test logs in a user, starts
 * Main2Activity, picks purchase history from the drawer and waits until PurchFragment fills the
 * frame. It then finds rows by order id, not by position, and reads their fields. Tapping a row
 * opens the boarding-pass dialog or a toast, and a user with no purchases gets the empty-state
 * text. The h4000dp qualifier gives the screen a very tall height, so the lists have room to lay
 * out their rows as child views. One test drives PurchaseViewModel directly to follow its loading
 * flag.
 */
package pelrerex.tbsbts

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pelrerex.tbsbts.viewmodel.PurchaseViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    /** Drawer > purchase history for [user]; returns the list once drawn. */
    private fun history(user: String): Main2Activity {
        loginAs(user)
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.purchHist, 0)
        waitFor { main.supportFragmentManager.findFragmentById(R.id.frameLayout) is PurchFragment }
        return main
    }

    /**
     * Waits until some attached row of the purchase list shows [order] in its order-id field, then
     * returns that row. Only rows currently laid out as children are searched, so an order that
     * never gets laid out would keep the wait going.
     */
    private fun booking(main: Main2Activity, order: String): View {
        val list = main.findViewById<RecyclerView>(R.id.purchase_recycler_id)
        waitFor { (0 until list.childCount).any { texts(list.getChildAt(it), R.id.order_id_val_1)[0] == order } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it, R.id.order_id_val_1)[0] == order }
    }

    @Test
    fun historyListsBookingsAndShowsBoardingPasses() {
        val main = history("alice")
        val paid = booking(main, "TXN100001")
        // The expected departure day is two days after today, formatted dd/MM/yyyy with the US
        // locale, so the check holds whatever day the test runs.
        val day = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }.time)
        // Eight fields are read in this order: status, online code, order id, company, origin,
        // destination, departure date and time, and amount.
        assertEquals(listOf("Success", "BK7Q2M", "TXN100001", "DELIMA EXPRESS", "KUALA LUMPUR (TBS)", "JOHOR BAHRU (LARKIN)", "$day 08:30", "RM78.00"),
            texts(paid, R.id.status_val_1, R.id.online_code_val_1, R.id.order_id_val_1, R.id.company_val, R.id.from_val_1, R.id.to_val_1,
                R.id.departure_datetime_val_1, R.id.purchase_amount_val_1))
        // TXN100003 is a booking whose status reads In Process rather than Success.
        assertEquals("In Process", texts(booking(main, "TXN100003"), R.id.status_val_1)[0])

        // Tapping a paid booking opens an alert dialog whose RecyclerView holds one boarding pass
        // per row. Two passes are expected here.
        paid.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val passes = ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.boarding_recycler_view)
        waitFor { passes.childCount == 2 }
        val pass = passes.getChildAt(0)
        assertEquals(listOf("1A", "ALICE TAN", "900101015555", "T1000011", "DLM0830", "12", "38.0"),
            texts(pass, R.id.seat_val, R.id.name_val, R.id.ic_val, R.id.ticket_no_val, R.id.trip_val, R.id.gate_val, R.id.price_val))
        // The QR code must have been set as a bitmap drawable, not left empty.
        assertTrue(pass.findViewById<ImageView>(R.id.qr_code_img).drawable is BitmapDrawable)
        assertEquals("BOB LIM", texts(passes.getChildAt(1), R.id.name_val)[0])
        // A pass bound again is drawn in its own row.
        passes.adapter!!.notifyItemChanged(0, "again")
        // notifyItemChanged with a payload rebinds row 0. Waiting until no layout is pending makes
        // sure the rebind has been laid out before both names are read back in order.
        waitFor { !passes.isLayoutRequested }
        assertEquals(listOf("ALICE TAN", "BOB LIM"), (0..1).map { texts(passes.getChildAt(it), R.id.name_val)[0] })
    }

    @Test
    fun loadingLastsUntilTheHistoryArrives() {
        // Used without any screen: getPurchaseHistory must set mutableloading to "1" at once, and
        // back to "0" once mutablePurchaseSoapObject has a value.
        val vm = PurchaseViewModel()
        vm.getPurchaseHistory("alice")
        assertEquals("1", vm.mutableloading.value)
        waitFor { vm.mutablePurchaseSoapObject.value != null }
        assertEquals("0", vm.mutableloading.value)
    }

    @Test
    fun expiredPassAndNoPurchase() {
        val main = history("alice")
        // TXN100002 is a booking whose passes have expired, so tapping it shows the
        // boardingpassexpired toast instead of the pass dialog.
        booking(main, "TXN100002").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.boardingpassexpired) }

        // carol has no purchases, so the no_purchase_text view becomes visible with the nopurchase
        // string.
        val none = history("carol").findViewById<TextView>(R.id.no_purchase_text)
        waitFor { none.visibility == View.VISIBLE }
        assertEquals(none.context.getString(R.string.nopurchase), none.text.toString())
    }
}
