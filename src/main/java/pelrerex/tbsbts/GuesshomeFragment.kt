/*
 * Builds a three-page swipeable screen. The inflated layout holds a ViewPager and a PagerTabStrip,
 * and the ViewPager gets an adapter that creates the departure, arrival and directory fragments on
 * demand. The adapter also labels each tab from string resources. It uses childFragmentManager, so
 * the page fragments belong to this fragment rather than to the host activity.
 */
package pelrerex.tbsbts

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager

class GuesshomeFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.guess_home_layout, container, false)

        viewPager = view.findViewById<ViewPager>(R.id.view_pager_home)
        pagerTabStrip = view.findViewById<PagerTabStrip>(R.id.pager_tab_id)

        // A new adapter is built on every onCreateView. FragmentStatePagerAdapter may destroy
        // off-screen pages, keeping only their saved state, and then calls getItem again when a
        // page returns. For that reason getItem must return a fresh instance each time.
        pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        viewPager.setAdapter(pagerAdapter)

        return view
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Must match the positions handled in getItem and getPageTitle (0 to 2); the else branches
         * are never reached.
         */
        override fun getCount(): Int = NUM_PAGES

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return GuessdepartureFragment()
                1 -> return GuessarrivalFragment ()
                2 -> return GuessDirectoryFragment()
                else -> throw IndexOutOfBoundsException("page $position")
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                // Every title gets a leading space before the localized string. Positions map
                // one-to-one with getItem, so tab 0 labels the departure page.
                0 -> return SpannableStringBuilder(" " + getString(R.string.departure))
                1 -> return SpannableStringBuilder(" " + getString(R.string.arrival))
                2 -> return SpannableStringBuilder(" " + getString(R.string.tbsdirectory))
                else -> return null
            }
        }
    }

    companion object {
        /**
         * It is declared as var but only read, through getCount.
         */
        private var NUM_PAGES = 3
    }

    private lateinit var viewPager: ViewPager
    private lateinit var pagerTabStrip: PagerTabStrip
    private lateinit var pagerAdapter: PagerAdapter
}
