/*
 * Walks ticket buying from the buy-ticket tab through to the payment screens under Robolectric.
 * Top-level helpers chain the flow. buyTicket picks a date and the from, to and quantity spinners;
 * search opens the trips dialog; seatScreen opens the seat screen for one trip; tap and proceed
 * choose seats and confirm them. toPayment runs all of that while logged in and returns the intent
 * for PaymentActivity. seatMap draws the seat table as rows of symbols, so a whole layout is
 * checked in one assertion. Dates are given as days from today, and the expected seats rely on
 * bookings already on the server as well as those the tests make.
 */
package pelrerex.tbsbts

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.ksoap2.serialization.SoapObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDatePickerDialog
import org.robolectric.shadows.ShadowDialog
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val KL = "KUALA LUMPUR (TBS)"
private const val JB = "JOHOR BAHRU (LARKIN)"

/**
 * A spinner's items as strings; an adapter that is not yet set gives an empty list.
 */
private fun items(s: Spinner) = (0 until (s.adapter?.count ?: 0)).map { s.adapter.getItem(it).toString() }
/**
 * Calendar.add rolls over month and year ends, so any offset gives a valid date.
 */
private fun day(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
/**
 * Locale.US fixes the formatting whatever the default locale is.
 */
private fun dmy(days: Int) = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day(days).time)

/** Presses a dialog button (framework or androidx dialog) and lets its message run. */
private fun press(d: Dialog) {
    ((d as? android.app.AlertDialog)?.getButton(BUTTON_POSITIVE) ?: (d as AlertDialog).getButton(BUTTON_POSITIVE)).performClick()
    // Idling runs the click handler and anything it posts before the caller goes on.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Fills the seat screen's log-in popup as alice with [password] and presses OK. */
private fun logIn(password: String) {
    // The popup must be the latest dialog shown. The password passed in decides whether the login
    // succeeds in the tests that call this.
    val login = ShadowDialog.getLatestDialog() as AlertDialog
    login.findViewById<EditText>(R.id.userName)!!.setText("alice")
    login.findViewById<EditText>(R.id.passWord)!!.setText(password)
    press(login)
}

/** Which of the date, from, to and company cards are drawn highlighted. */
private fun lit(f: BuyticketFragment) = listOf(f.choosedaterel, f.choosefromrel, f.choosetorel, f.choosecompanyrel)
    .map { shadowOf(it.background as GradientDrawable).strokeWidth == 6 }

/** Buy-ticket tab: picks the date [days] from today, [from], [to] and [qty]; the company stays "All". [seen] gets each step. */
private fun buyTicket(days: Int, from: String, to: String, qty: Int, seen: MutableList<Any> = ArrayList()): BuyticketFragment {
    // Each call builds a fresh main screen, so the fragment starts with nothing chosen.
    val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
    main.findViewById<View>(R.id.buyticket_btn).performClick()
    waitFor { main.supportFragmentManager.findFragmentById(R.id.frameLayout) is BuyticketFragment }
    val f = main.supportFragmentManager.findFragmentById(R.id.frameLayout) as BuyticketFragment
    // The card to fill next is drawn with a stroke 6 wide. The expected lists in
    // buyTicketListsTrips show that highlight moving from date to from to to.
    seen.add(lit(f))
    f.datePicker.performClick()
    val picker = ShadowDatePickerDialog.getLatestDialog() as DatePickerDialog
    // Passing Calendar.MONTH straight through works because both APIs count months from zero.
    day(days).let { picker.updateDate(it[Calendar.YEAR], it[Calendar.MONTH], it[Calendar.DAY_OF_MONTH]) }
    picker.getButton(BUTTON_POSITIVE).performClick()
    // The from list loads only once a date is set, so this waits for it to fill.
    waitFor { items(f.fromSpinner).size > 2 }
    // Checks that the spinner's own count agrees with its adapter.
    assertEquals(items(f.fromSpinner).size, f.fromSpinner.count)
    seen.addAll(listOf(lit(f), items(f.fromSpinner)))
    // The index comes from the item text, so the place names must match exactly. With animate
    // false, no animation runs.
    f.fromSpinner.setSelection(items(f.fromSpinner).indexOf(from), false)
    waitFor { items(f.toSpinner).size > 1 }
    seen.addAll(listOf(lit(f), items(f.toSpinner)))
    f.toSpinner.setSelection(items(f.toSpinner).indexOf(to), false)
    // Once a destination is chosen, the company list loads and no card stays highlighted. The
    // company is left at its first item.
    waitFor { items(f.companySpinner).isNotEmpty() && lit(f).none { it } }
    seen.add(items(f.companySpinner))
    // The quantity items start at 1, so qty - 1 is the index; a quantity of 2 shows as "2" in the
    // trips dialog.
    f.quantitySpinner.setSelection(qty - 1, false)
    return f
}

/** Presses search and returns the trips dialog once its rows are drawn. */
private fun search(f: BuyticketFragment): AlertDialog {
    f.searchTripBtn.performClick()
    waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
    val d = ShadowDialog.getLatestDialog() as AlertDialog
    // The dialog appears before its rows arrive, so the wait is on the recycler's children.
    waitFor { d.findViewById<RecyclerView>(R.id.trips_recycler_list)!!.childCount > 0 }
    return d
}

/** Taps trip [row] of the trips dialog and opens the seat screen it asks for. */
private fun seatScreen(f: BuyticketFragment, d: AlertDialog, row: Int = 0): SeatActivity {
    // Clicking a row starts SeatActivity from the fragment's activity; that intent is taken from
    // the queue and built.
    d.findViewById<RecyclerView>(R.id.trips_recycler_list)!!.getChildAt(row).performClick()
    val s = Robolectric.buildActivity(SeatActivity::class.java, shadowOf(f.requireActivity()).nextStartedActivity).setup().get()
    // The seat table fills after the screen is set up, so the wait is for its first row.
    waitFor { s.findViewById<TableLayout>(R.id.seat_table).childCount > 0 }
    return s
}

/**
 * Each seat cell is a FrameLayout whose child 0 is the seat image and whose child 1 is the seat
 * label.
 */
private fun cells(s: SeatActivity) = s.findViewById<TableLayout>(R.id.seat_table).let { t ->
    (0 until t.childCount).map { t.getChildAt(it) as TableRow }.map { r -> (0 until r.childCount).map { r.getChildAt(it) as FrameLayout } }
}

/**
 * A drawable not listed here maps to null and appears as "null" in the seat map string.
 */
private val marks = mapOf(R.drawable.busseat2 to 'o', R.drawable.busseat2notavailable to 'x', R.drawable.busseat2locked to '#',
    R.drawable.busseat2nothing to '_', R.drawable.titi3 to '|', R.drawable.busseat2choose to '*')

/** The seat map, a row per string: o free, x taken, # blocked, _ empty slot, | aisle, * chosen. */
private fun seatMap(s: SeatActivity) = cells(s).map { r -> r.map { marks[shadowOf((it.getChildAt(0) as ImageView).drawable).createdFromResId] }.joinToString("") }

/**
 * Finds the cell whose label equals desn, for example "3A", and clicks its image. first throws if
 * no cell has that label.
 */
private fun tap(s: SeatActivity, desn: String) = cells(s).flatten().first { (it.getChildAt(1) as TextView).text == desn }.getChildAt(0).performClick()

/** Proceed, then Yes on the seat confirmation. */
private fun proceed(s: SeatActivity) {
    s.findViewById<View>(R.id.proceed_payment).performClick()
    val confirm = ShadowAlertDialog.getLatestAlertDialog()
    // The title identifies the seat confirmation before Yes is pressed.
    assertEquals(s.getString(R.string.confirmseat), shadowOf(confirm).title)
    press(confirm)
}

/** Seats [seats] on a trip while logged in as alice and returns the payment screen's intent. */
private fun toPayment(days: Int, qty: Int, vararg seats: String): Intent {
    // Logged in first, so proceeding goes straight to payment with no sign-in prompt.
    loginAs("alice")
    // The trip runs the opposite way from the buy-ticket tests, JB to KL.
    val f = buyTicket(days, JB, KL, qty)
    val s = seatScreen(f, search(f))
    seats.forEach { tap(s, it) }
    proceed(s)
    return shadowOf(s).nextStartedActivity
}

private fun payment(i: Intent): PaymentActivity {
    val p = Robolectric.buildActivity(PaymentActivity::class.java, i).setup().get()
    // The payment form fills after a load, so the wait ends once the field with id 101 has text.
    waitFor { p.findViewById<EditText>(101).text.isNotEmpty() }
    return p
}

/**
 * Every test in this class runs on a screen 2000dp tall.
 */
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class BookingTest {

    @Test
    fun buyTicketListsTrips() {
        val seen = ArrayList<Any>()
        val d = search(buyTicket(5, KL, JB, 2, seen))
        // In order: the highlight before any choice, after the date, the from list, the highlight
        // after from, the to list, and the company list.
        assertEquals(listOf(listOf(true, false, false, false), listOf(false, true, false, false),
            listOf("Please Select", "TBS", KL, JB), listOf(false, false, true, false),
            listOf("Please Select", JB, "PENANG (SG NIBONG)", "IPOH (AMANJAYA)", "MELAKA SENTRAL"),
            listOf("All", "DELIMA EXPRESS", "SRI MAJU")), seen)
        // The dialog header repeats the search: the company "All", the date, the route and the
        // chosen quantity.
        assertEquals(listOf("All", dmy(5), KL, JB, "2"), texts(d.window!!.decorView, R.id.operator_name, R.id.date_header, R.id.fromText, R.id.toText, R.id.tripCountValue))
        val rows = d.findViewById<RecyclerView>(R.id.trips_recycler_list)!!
        val cols = intArrayOf(R.id.companyName, R.id.trip_route, R.id.trip_departure_time, R.id.trip_adult_price, R.id.trip_available_seats)
        // Each row shows the company, the route as "from - to", the departure as hhmm, the adult
        // fare with two decimals and the number of free seats.
        assertEquals(listOf("DELIMA EXPRESS", "$KL - $JB", "0830", "RM35.00", "16"), texts(rows.getChildAt(0), *cols))
        assertEquals(listOf("SRI MAJU", "$KL - $JB", "1400", "RM30.00", "18"), texts(rows.getChildAt(1), *cols))
    }

    @Test
    fun searchShowsSoldOutNoTripAndOffline() {
        // bob's seed booking fills the only bus to Ipoh tomorrow
        val seats = search(buyTicket(1, KL, "IPOH (AMANJAYA)", 1)).findViewById<RecyclerView>(R.id.trips_recycler_list)!!
            .getChildAt(0).findViewById<TextView>(R.id.trip_available_seats)
        // A trip with no seats left shows "Sold Out" in red instead of a count.
        assertEquals("Sold Out", seats.text.toString())
        assertEquals(Color.RED, seats.currentTextColor)

        val f = buyTicket(30, KL, JB, 1)
        f.searchTripBtn.performClick()
        // With no trip on that date the app shows this toast instead of the trips dialog.
        waitFor { toast() == "No Trip Found" }
        shadowOf(f.requireContext().getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        f.searchTripBtn.performClick()
        // With no active network the error string is shown at once, with nothing to wait for.
        assertEquals(f.getString(R.string.errormsg), toast())
    }

    @Test
    fun chooseSeatsThenLogInToPay() {
        val f = buyTicket(2, KL, JB, 2)
        val s = seatScreen(f, search(f))
        // alice's seed booking holds 1A and 2A of this bus
        assertEquals(listOf("xxoooo", "oooooo", "||||||", "_oooo#"), seatMap(s))
        assertEquals(listOf("TBS PLATFORM 5", "TBS PLATFORM 9"), items(s.findViewById(R.id.pickup_spinner)))
        assertEquals(listOf("LARKIN SENTRAL", "JB SENTRAL"), items(s.findViewById(R.id.dropoff_spinner)))
        // Insurance costs RM1.00 and starts ticked, so 36.00 includes it; unticking it drops the
        // price to 35.00.
        assertEquals(listOf("RM1.00", "36.00"), texts(s.window.decorView, R.id.insurance_rate, R.id.price_value))
        s.findViewById<CheckBox>(R.id.insurance_radio_btn).performClick()
        assertEquals("35.00", texts(s.window.decorView, R.id.price_value)[0])

        // The quantity is 2, so the third tap is refused and 5A stays free. Tapping 4A again then
        // releases it.
        tap(s, "3A"); tap(s, "4A"); tap(s, "5A")
        assertEquals("Can choose 2 only!", toast())
        tap(s, "4A")
        s.findViewById<View>(R.id.proceed_payment).performClick()
        // Proceeding with one seat out of two asks for the remaining one.
        assertEquals("Choose 1 more seat", toast())
        tap(s, "5A")
        // The two "*" marks are 3A and 5A.
        assertEquals("xx*o*o", seatMap(s)[0])
        proceed(s)
        val signIn = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(s.getString(R.string.pleasesigninfirst), shadowOf(signIn).title)
        // Not logged in, proceeding opens a sign-in prompt; its OK button shows the log-in popup
        // that logIn fills.
        press(signIn)
        logIn("secret1")
        waitFor { shadowOf(s).peekNextStartedActivity() != null }
        val pay = shadowOf(s).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        assertEquals(listOf("3A", "5A"), pay.getStringArrayListExtra("seatdesnarray"))
        // The payment intent carries the seats in the order they were chosen and the total without
        // insurance.
        assertEquals("35.00", pay.getStringExtra("totalamount"))
    }

    @Test
    fun seatScreenRules() {
        // SRI MAJU's insurance is compulsory
        var f = buyTicket(3, KL, JB, 1)
        var s = seatScreen(f, search(f), 1)
        val box = s.findViewById<CheckBox>(R.id.insurance_radio_btn)
        // The box is ticked and locked, so the price shown already includes the insurance.
        assertTrue(box.isChecked)
        assertFalse(box.isEnabled)
        assertEquals("31.00", texts(s.window.decorView, R.id.price_value)[0])
        // Two taps on the same seat choose it and then release it, leaving it free.
        tap(s, "1A"); tap(s, "1A")
        assertEquals("o", seatMap(s)[0].take(1))
        s.findViewById<View>(R.id.proceed_payment).performClick()
        assertEquals("Please Choose Seat", toast())
        tap(s, "1A")
        proceed(s)
        press(ShadowAlertDialog.getLatestAlertDialog())
        logIn("wrong")
        waitFor { toast() == s.getString(R.string.wrongunameandpword) }
        // A wrong password shows the error toast and no payment screen is started.
        assertNull(shadowOf(s).nextStartedActivity)

        // Ipoh has no drop-off point; its bus is sold out
        f = buyTicket(1, KL, "IPOH (AMANJAYA)", 1)
        s = seatScreen(f, search(f))
        assertEquals(View.GONE, s.findViewById<View>(R.id.drop_id_card).visibility)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.pickup_id_card).visibility)
        // Every seat is taken, with the two seat rows split by an aisle row.
        assertEquals(listOf("xx", "||", "xx"), seatMap(s))
        tap(s, "1A")
        assertEquals("Seat is not available!", toast())
    }
}

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @Test
    fun webcashPaymentOpensGatewayAndStaysUnpaid() {
        val p = payment(toPayment(4, 2, "1A", "2A"))
        assertEquals(listOf("35.00", "1.00", "2.00", "78.00", "2", dmy(4) + " , 1000", "DELIMA EXPRESS", "1A,2A"),
            texts(p.window.decorView, R.id.payment_details_price_val, R.id.payment_details_tpip_val, R.id.payment_details_svccharge_val,
                R.id.payment_details_total_val, R.id.payment_details_quantity_val, R.id.date_val, R.id.company_val, R.id.seat_val))
        // The passenger fields come filled from the logged-in account's profile.
        assertEquals(listOf("ALICE TAN", "900101015555", "0123456789", "ALICE TAN"), texts(p.window.decorView, 101, 201, 301, 102))

        p.findViewById<View>(R.id.W).performClick()
        p.findViewById<View>(R.id.payment_confirm).performClick()
        // Confirming starts the gateway screen with a data extra whose first "/" segment is the
        // transaction id.
        waitFor { shadowOf(p).peekNextStartedActivity() != null }
        val w = shadowOf(p).nextStartedActivity
        val data = w.getStringExtra("data")!!
        val txn = data.substringBefore("/")
        // The data fields, in order: transaction id, total, currency, description, user name,
        // email and phone, each separated by "/".
        assertEquals("$txn/78.00/MYR/TBS Android Tickets/alice/alice@example.com/0123456789", data)
        val web = Robolectric.buildActivity(WebcashActivity::class.java, w).setup().get()
        // The web view loads the gateway address with data appended as the path.
        assertEquals("http://mobile.busline.example:90/webcash/flutterIpayProd/$data", shadowOf(web.webView).lastLoadedUrl)
        // Back on the gateway screen asks before leaving, and answering yes finishes the screen.
        web.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you want to redirect to the apps?", ask.findViewById<TextView>(android.R.id.message)!!.text)
        press(ask)
        assertTrue(web.isFinishing)

        // nothing paid: the booking is still in process
        val history = CallSoap().PurchaseHistory("alice")!!
        // History entries start at property index 2; the booking is found by its orderid, which
        // equals the transaction id.
        val booking = (2 until history.propertyCount).map { history.getProperty(it) as SoapObject }.first { it.getProperty("orderid").toString() == txn }
        assertEquals("Q", booking.getProperty("status").toString())
    }

    @Test
    fun paymentChecksCardGatewayAndTakenSeats() {
        val i = toPayment(5, 1, "1A")
        val p = payment(i)
        p.findViewById<View>(R.id.payment_confirm).performClick()
        // The payment method is checked before the form fields.
        assertEquals("Please select payment method", toast())
        p.findViewById<View>(R.id.C).performClick()
        // Emptying a single field is enough to stop the card payment.
        p.findViewById<EditText>(201).setText("")
        p.findViewById<View>(R.id.payment_confirm).performClick()
        assertEquals("Please fill in all fields", toast())
        p.findViewById<EditText>(201).setText("900101015555")
        p.findViewById<View>(R.id.payment_confirm).performClick()
        waitFor { shadowOf(p).peekNextStartedActivity() != null }
        val c = shadowOf(p).nextStartedActivity
        assertEquals(CreditActivity::class.java.name, c.component!!.className)
        val data = c.getStringExtra("data")!!
        val txn = Regex("MERCHANT_TRANID=(\\w+)").find(data)!!.groupValues[1]
        // Recomputes the signature as Hash1.HashingCredit does: the SHA-256 of key, merchant id,
        // transaction id and amount joined in that order, as lowercase hex.
        val sig = MessageDigest.getInstance("SHA-256").digest("YOUR_CREDIT_KEYYOUR_CREDIT_MERCHANT_ID${txn}39.00".toByteArray())
            .joinToString("") { "%02x".format(it) }
        // Inside RETURN_URL the "&" is written as %26, so amount and uname stay part of that URL
        // and do not become separate fields.
        assertEquals("MERCHANT_ACC_NO=YOUR_CREDIT_MERCHANT_ID&MERCHANT_TRANID=$txn&AMOUNT=39.00&TRANSACTION_TYPE=3&TXN_SIGNATURE=$sig" +
            "&RESPONSE_TYPE=HTTP&RETURN_URL=http://mobile.busline.example:90/webcash/creditProd?amount=39.00%26uname=alice&TXN_DESC=TBS Online Ticket Purchase", data)
        assertEquals("https://mbbmgatebeta.maybank.com/landing", c.getStringExtra("result"))

        // the seat is now held: the same choice again is refused
        val again = payment(i)
        again.findViewById<View>(R.id.W).performClick()
        again.findViewById<View>(R.id.payment_confirm).performClick()
        waitFor { toast() == "Cant proceed to payment. Please choose another seat." }
    }

    @Test
    fun paymentAmountsWithCommaDecimalLocale() {
        // German formatting uses a comma as the decimal separator, yet the total must still read
        // 39.00. The default locale is restored in finally so later tests are not affected.
        val default = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("39.00", texts(payment(toPayment(6, 1, "1A")).window.decorView, R.id.payment_details_total_val)[0])
        } finally {
            Locale.setDefault(default)
        }
    }
}
