/*
 * Shows a web announcements page inside a WebView, loading one of two fixed URLs chosen by the
 * device locale's language each time the fragment's view is created.
 */
package pelrerex.tbsbts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

class AnnFragment : Fragment() {

    private lateinit var announcementWebview:WebView
    private var announcementUrlEnglish="https://mobile.bus-terminal.example/mobile/announcements/EventsAnnouncement/index.html"
    private var announcementUrlMalay="https://mobile.bus-terminal.example/mobile/announcements/ProgramPengumuman/index.html"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.ann_layout,
            container,
            false
        )

        // The WebView must exist in ann_layout under this id, because the non-null assertion
        // throws otherwise.
        announcementWebview = view.findViewById<WebView>(R.id.announcement_webview)!!

        // A WebViewClient is set so that links navigate inside this WebView instead of being
        // handed to an external browser app.
        announcementWebview.settings.javaScriptEnabled = true
        announcementWebview.settings.javaScriptCanOpenWindowsAutomatically = true
        announcementWebview.webChromeClient = WebChromeClient()
        announcementWebview.webViewClient = WebViewClient()

        // The language code picks the page: "ms" loads the Malay URL, and any other code, such as
        // "en", loads the English one, so exactly one load happens.
        val language: String =  context!!.resources.configuration.locale.language
        if(language!="ms")
            announcementWebview.loadUrl(announcementUrlEnglish)

        if(language=="ms")
            announcementWebview.loadUrl(announcementUrlMalay)

        return view
    }
}
