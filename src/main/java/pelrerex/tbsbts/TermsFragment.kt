/*
 * Shows the terms-of-use page in a `WebView` with JavaScript enabled and allowed to open windows
 * automatically. It picks the Malay or English page from the device locale's language.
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

class TermsFragment : Fragment() {

    private lateinit var termsWebview: WebView
    private var termsUrlEnglish = "https://terms.example/mobile/terms-of-use/tos_en.html"
    private var termsUrlMalay = "https://terms.example/mobile/terms-of-use/index.html"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.termsofuse_layout, container, false)

        termsWebview = view.findViewById(R.id.terms_webview)
        termsWebview.getSettings().setJavaScriptEnabled(true)
        termsWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        termsWebview.setWebChromeClient(WebChromeClient())
        // A plain `WebViewClient` keeps link navigation inside this `WebView` instead of handing
        // it to a browser.
        termsWebview.setWebViewClient(WebViewClient())

        // "ms" loads the Malay page; every other language loads the English one.
        val locale = context!!.resources.configuration.locale
        // `context!!` holds here because `onCreateView` runs while the fragment is attached;
        // `configuration.locale` is the primary locale.
        when (locale.language) {
            "ms" -> termsWebview.loadUrl(termsUrlMalay)
            else -> termsWebview.loadUrl(termsUrlEnglish)
        }

        return view
    }
}
