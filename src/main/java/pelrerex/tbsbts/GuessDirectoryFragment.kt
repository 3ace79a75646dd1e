/*
 * Shows a directory map page in a WebView with JavaScript and built-in zoom enabled. The initial
 * scale is computed from the screen width so the page fits the display when first shown.
 */
package pelrerex.tbsbts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

class GuessDirectoryFragment : Fragment() {

    private lateinit var directoryWebview: WebView

    private var directoryUrl = "https://api.terminal.example/mobile/map/map.html"

    /**
     * Returns the screen width as a truncated percentage of 1022 pixels: a 1080-pixel-wide display
     * gives 1080 / 1022 × 100 ≈ 105.7, so 105. requireActivity means this must run only while the
     * fragment is attached.
     */
    fun getScale(): Int {
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val width = display.width
        val source = 1022
        val target = width
        return ((target.toDouble() / source.toDouble()) * 100).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.guess_directory_layout, container, false)
        directoryWebview = view.findViewById(R.id.directory_webview)
        directoryWebview.webChromeClient = WebChromeClient()
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        directoryWebview.webViewClient = WebViewClient()
        directoryWebview.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        directoryWebview.settings.javaScriptEnabled = true
        directoryWebview.settings.builtInZoomControls = true
        directoryWebview.setPadding(0, 0, 0, 0)
        directoryWebview.setInitialScale(getScale())

        directoryWebview.loadUrl(directoryUrl)
        return view
    }


}
