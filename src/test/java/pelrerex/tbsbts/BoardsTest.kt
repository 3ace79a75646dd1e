/*
 * Checks the home tab's departure and arrival boards, and the bus location map, against live
 * feeds. Each board test first reads over HTTP the same JSON feed that the app loads. It then
 * waits until the recycler holds one row per entry and compares each row field by field. Search
 * checks type into a board's SearchView and compare the filtered row count with the names shown.
 * The map tests follow a departure's location button into BusLocationActivity and watch its single
 * marker move, stop while the screen is paused and move again on resume. The last tests cover the
 * offline messages and the adapters' status colours and 12-hour times.
 */
package pelrerex.tbsbts

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.SupportMapFragment
import pelrerex.tbsbts.Models.ArrivalModels
import pelrerex.tbsbts.Models.DepartureModels
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class BoardsTest {

    /**
     * Base address of the feeds; each test appends the name of the feed it reads.
     */
    private val feeds = "http://mobile.busterminal.example:90/bus/"

    /** The main screen's home tab, with the given page of its pager selected. */
    private fun home(index: Int): GuesshomeFragment {
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.frameLayout) as GuesshomeFragment
        // Choosing the pager page makes the departure page (0) or the arrival page (1) get created
        // as a child fragment.
        home.view!!.findViewById<ViewPager>(R.id.view_pager_home).currentItem = index
        return home
    }

    private inline fun <reified T : Fragment> page(home: GuesshomeFragment): View {
        // Pages are child fragments of the home fragment and are created after the pager lays out,
        // so this waits until one of type T has a view.
        waitFor { home.childFragmentManager.fragments.any { it is T && it.view != null } }
        return home.childFragmentManager.fragments.filterIsInstance<T>().first().view!!
    }

    @Test
    fun departuresBoard() {
        // The expected rows are whatever the server returns when the test runs, read from the same
        // feed the app uses.
        val feed = JSONObject(URL(feeds + "departuremobile").readText()).getJSONArray("departure")
        val v = page<GuessdepartureFragment>(home(0))
        val rv = v.findViewById<RecyclerView>(R.id.departure_recycler)
        // The adapter is null until it is set, so this also waits for the adapter to exist.
        waitFor { rv.adapter?.itemCount == feed.length() }
        val c = v.context
        // The expected label and text colour for each feed status. A status missing from this map
        // makes getValue throw and fails the test.
        val status = mapOf("StandBy" to (R.string.standby to Color.BLUE), "Boarding" to (R.string.boarding to Color.BLUE),
            "Scheduled" to (R.string.scheduled to c.getColor(R.color.scheduledColor)), "Departed" to (R.string.depart to c.getColor(R.color.departedColor)),
            "Delayed" to (R.string.delayed to c.getColor(R.color.delayColor)))
        for (i in 0 until feed.length()) {
            val f = feed.getJSONObject(i)
            val r = row(rv, i)
            // OperationDate has a time after a space; only the dd-MM-yyyy part before it is used
            // for the row's date.
            val day = LocalDate.parse(f.getString("OperationDate").substringBefore(" "), DateTimeFormatter.ofPattern("dd-MM-yyyy"))
            // ScheduleTime is parsed as an ISO local time and shown in 12-hour form, so 13:05
            // becomes 01:05 PM. The row's date text is this time, a comma and "MMM dd".
            val time = DateTimeFormatter.ofPattern("hh:mm a").format(java.time.LocalTime.parse(f.getString("ScheduleTime")))
            assertEquals(listOf(f["BusOperator"], f["TripNo"], f["RouteName"], time + ", " + DateTimeFormatter.ofPattern("MMM dd").format(day), f["GateNo"], f["PlateNo"]),
                listOf(R.id.comp_name, R.id.trip_no_val, R.id.trip_desc, R.id.date_id, R.id.gateId, R.id.plate_no_val).map { text(r, it) })
            val old = f.getString("OldGateNo")
            // The feed sends the text "null" when there is no old gate. The row then keeps the
            // old-gate view invisible, not gone.
            assertEquals(if (old == "null") View.INVISIBLE else View.VISIBLE, r.findViewById<View>(R.id.old_gate_no_val).visibility)
            if (old != "null") assertEquals(old, text(r, R.id.old_gate_no_val))
            // The location button is shown only on rows of the one operator named here.
            assertEquals(if (f["BusOperator"] == "DELIMA") View.VISIBLE else View.INVISIBLE, r.findViewById<View>(R.id.bus_location_btn).visibility)
            val (s, colour) = status.getValue(f.getString("Status"))
            assertEquals(c.getString(s), text(r, R.id.status_desc))
            assertEquals(colour, r.findViewById<TextView>(R.id.status_desc).currentTextColor)
        }
        val search = v.findViewById<SearchView>(R.id.departure_search)
        // submit is false, so only the text changes. The board filters as the text changes: "sri"
        // leaves two rows, and the shorter "s" leaves three.
        search.setQuery("sri", false)
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("SRI MAJU", "SRI MAJU"), (0..1).map { text(row(rv, it), R.id.comp_name) })
        search.setQuery("s", false)
        waitFor { rv.adapter!!.itemCount == 3 }
        // Sorted because only which operators remain is checked, not the order they come in.
        assertEquals(listOf("SRI MAJU", "SRI MAJU", "TRANSNASIONAL"), (0..2).map { text(row(rv, it), R.id.comp_name) }.sorted())
        search.setQuery("", false)
        waitFor { rv.adapter!!.itemCount == feed.length() }
    }

    @Test
    fun arrivalsBoard() {
        // The arrival feed is served from a different host than the departure feed.
        val feed = JSONObject(URL("http://mobile.terminal-service.example:90/bus/arrivalmobile").readText()).getJSONArray("arrival")
        val v = page<GuessarrivalFragment>(home(1))
        val rv = v.findViewById<RecyclerView>(R.id.arrival_recycler)
        waitFor { rv.adapter?.itemCount == feed.length() }
        for (i in 0 until feed.length()) {
            val f = feed.getJSONObject(i)
            // Date is a full timestamp; the row splits it into "MMM dd" and a 12-hour time.
            val at = java.time.LocalDateTime.parse(f.getString("Date"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            assertEquals(listOf(f["Bus_Operator"], f["OPERATOR_NAME"], f["Plate_No"], DateTimeFormatter.ofPattern("MMM dd").format(at), DateTimeFormatter.ofPattern("hh:mm a").format(at)),
                listOf(R.id.op2, R.id.opn2, R.id.pla2, R.id.da2, R.id.time_2).map { text(row(rv, i), it) })
        }
        val search = v.findViewById<SearchView>(R.id.arrival_search)
        // Each search is checked by its row count and one visible field. Clearing the query brings
        // back the full list before the next search.
        search.setQuery("pk", false)
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals("SRI MAJU", text(row(rv, 0), R.id.opn2))
        search.setQuery("p", false)
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("DELIMA EXPRESS", "SRI MAJU"), (0..1).map { text(row(rv, it), R.id.opn2) }.sorted())
        search.setQuery("", false)
        waitFor { rv.adapter!!.itemCount == feed.length() }
        search.setQuery("transnas", false)
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals("BKA9988", text(row(rv, 0), R.id.pla2))
    }

    @Test
    fun busLocation() {
        val feed = JSONObject(URL(feeds + "departuremobile").readText()).getJSONArray("departure")
        val rv = page<GuessdepartureFragment>(home(0)).findViewById<RecyclerView>(R.id.departure_recycler)
        waitFor { rv.adapter?.itemCount == feed.length() }
        // The row is found by ScheduleId, so the test does not depend on the order of the feed.
        val i = (0 until feed.length()).first { feed.getJSONObject(it)["ScheduleId"] == "SCH1001" }
        row(rv, i).findViewById<ImageButton>(R.id.bus_location_btn).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BusLocationActivity::class.java.name, intent.component!!.className)
        // The extra is named "plate", but the value it carries is the ScheduleId.
        assertEquals("SCH1001", intent.getStringExtra("plate"))

        val screen = Robolectric.buildActivity(BusLocationActivity::class.java, intent).setup()
        val map = (screen.get().supportFragmentManager.findFragmentById(R.id.maps_fragment) as SupportMapFragment).map
        // The map is filled by a background poll, so the test waits for the first marker before
        // recording its position.
        waitFor { map.markers.isNotEmpty() }
        val first = map.markers[0].position
        // The bus moves along its route, and each poll moves the one marker.
        waitFor { map.markers[0].position != first }
        assertEquals(1, map.markers.size)
        // The location feed answers "longitude,latitude" as plain text, so the pair is
        // destructured in that order and compared within 0.001.
        val (lon, lat) = URL(feeds + "buslocation/SCH1001").readText().trim().split(",").map { it.toDouble() }
        val marker = map.markers.last()
        assertEquals("Delima", marker.title)
        assertEquals(lat, marker.position.latitude, 1e-3)
        assertEquals(lon, marker.position.longitude, 1e-3)
        // The camera follows the marker to its latest position.
        assertEquals(marker.position, map.cameraTarget)
        assertEquals("", text(screen.get().window.decorView, R.id.address_id))
        assertEquals(View.INVISIBLE, screen.get().findViewById<ProgressBar>(R.id.progressbarid).visibility)

        // Idling 1000 ms lets a poll that is already running finish. The position must then stay
        // the same for another 1.5 s, which shows polling stops while the screen is paused.
        screen.pause()
        idleReal(1000)
        val paused = marker.position
        idleReal(1500)
        assertEquals(paused, marker.position)
        screen.resume()
        // Resume restarts polling, and the same single marker moves again.
        waitFor { marker.position != paused }
        assertEquals(1, map.markers.size)
    }

    @Test
    fun busWithoutPositionKeepsFindingGps() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), BusLocationActivity::class.java).putExtra("plate", "SCH1004")
        val screen = Robolectric.buildActivity(BusLocationActivity::class.java, intent).setup().get()
        val map = (screen.supportFragmentManager.findFragmentById(R.id.maps_fragment) as SupportMapFragment).map
        // A schedule with no position: after 1.5 s there is still no marker, and the screen keeps
        // showing the finding-GPS text and a visible progress bar.
        idleReal(1500)
        assertEquals(0, map.markers.size)
        assertEquals(screen.getString(R.string.findinggps), text(screen.window.decorView, R.id.address_id))
        assertEquals(View.VISIBLE, screen.findViewById<ProgressBar>(R.id.progressbarid).visibility)
    }

    @Test
    fun failedFeedsShowTheirMessages() {
        offline {
            val home = home(0)
            val depPage = page<GuessdepartureFragment>(home)
            val arrPage = page<GuessarrivalFragment>(home)
            val dep = depPage.findViewById<TextView>(R.id.no_departure)
            val arr = arrPage.findViewById<TextView>(R.id.no_arrival)
            // Inside offline both feeds fail, and each page shows its own no-data text.
            waitFor { dep.visibility == View.VISIBLE && arr.visibility == View.VISIBLE }
            assertEquals("No departure currently", dep.text.toString())
            assertEquals("No Arrival Currently", arr.text.toString())
            // Searching with no feed to search lists nothing.
            depPage.findViewById<SearchView>(R.id.departure_search).setQuery("sri", false)
            arrPage.findViewById<SearchView>(R.id.arrival_search).setQuery("sri", false)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // The adapter may never be set once the feed has failed, so a null adapter counts as
            // zero rows.
            assertEquals(0, depPage.findViewById<RecyclerView>(R.id.departure_recycler).adapter?.itemCount ?: 0)
            assertEquals(0, arrPage.findViewById<RecyclerView>(R.id.arrival_recycler).adapter?.itemCount ?: 0)
        }
    }

    @Test
    fun rowsShowOtherStatusAndTwelveHourTimes() {
        val c = RuntimeEnvironment.getApplication()
        // Built directly with a status the board's map does not hold; the row shows it as it is,
        // in the delay colour.
        val dep = DepartureAdapter(c, listOf(DepartureModels("null", "S9", "X", "R", "01-05-2025 00:00:00", "12:30", "Cancelled", "1", "T", "P")),
            android.view.animation.AnimationUtils.loadAnimation(c, R.anim.blink))
        val d = dep.onCreateViewHolder(android.widget.FrameLayout(c), 0).also { dep.onBindViewHolder(it, 0) }.itemView
        assertEquals("Cancelled", text(d, R.id.status_desc))
        assertEquals(c.getColor(R.color.delayColor), d.findViewById<TextView>(R.id.status_desc).currentTextColor)
        // Two arrivals, one just after noon and one just after midnight, check the 12-hour form:
        // 12:30 stays 12:30 PM and 00:15 becomes 12:15 AM.
        val arr = ArrivalAdapter(c, listOf(ArrivalModels("A", "2025-05-01 12:30:00", "P", "N"), ArrivalModels("A", "2025-05-02 00:15:00", "P", "N")))
        assertEquals(listOf("May 01 12:30 PM", "May 02 12:15 AM"), (0..1).map { i ->
            arr.onCreateViewHolder(android.widget.FrameLayout(c), 0).also { arr.onBindViewHolder(it, i) }.itemView.let { text(it, R.id.da2) + " " + text(it, R.id.time_2) }
        })
    }

    /** Runs the main looper for [ms] of real time, so background fetches can finish. */
    private fun idleReal(ms: Long) {
        // The condition is a clock check, so the main looper keeps running until that much real
        // time has passed.
        val end = System.currentTimeMillis() + ms
        waitFor { System.currentTimeMillis() > end }
    }
}
