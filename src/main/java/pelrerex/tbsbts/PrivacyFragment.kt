/*
 * Shows the privacy policy in an embedded WebView with JavaScript enabled. The device language
 * picks between a Malay page and an English page. Setting a plain WebViewClient keeps link
 * navigation inside the WebView instead of handing it to an external browser.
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

class PrivacyFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.privacy_layout, container, false)

        privacyWebview = view.findViewById(R.id.privacy_webview)
        privacyWebview.settings.javaScriptEnabled = true
        privacyWebview.settings.javaScriptCanOpenWindowsAutomatically = true
        privacyWebview.webChromeClient = WebChromeClient()
        privacyWebview.webViewClient = WebViewClient()

        // context!! throws if the fragment is not attached. configuration.locale is the primary
        // locale, and its language is a lower-case code such as "ms".
        val systemLocale = context!!.resources.configuration.locale //get user phone language
        val language = systemLocale.language

        // "ms" loads the Malay page; every other language loads the English one.
        if (language!="ms"){
            // The two conditions are complementary, so exactly one of the two URLs is loaded.
            privacyWebview.loadUrl(privacyUrlEnglish)
        }

        if (language=="ms"){
            privacyWebview.loadUrl(privacyUrlMalay)
        }

        return view

    }

    private lateinit var privacyWebview: WebView
    private var privacyUrlEnglish = "https://mobile.terminal-app.example/mobile/privacy-policy/index.html"
    private var privacyUrlMalay = "https://mobile.terminal-app.example/mobile/privacy-policy/privacy_policy_my.html"
}
