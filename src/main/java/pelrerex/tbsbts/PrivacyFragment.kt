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
        // Scripts are enabled because the policy page may need them.
        privacyWebview.settings.javaScriptEnabled = true
        privacyWebview.settings.javaScriptCanOpenWindowsAutomatically = true
        privacyWebview.webChromeClient = WebChromeClient()
        // Links then open inside this WebView instead of an external browser.
        privacyWebview.webViewClient = WebViewClient()

        // Picks the page from the device's primary locale language code, such as "en".
        val systemLocale = context!!.resources.configuration.locale //get user phone language
        val locale = systemLocale.language

        // Only "en" and "ms" load a page; any other language leaves the WebView empty.
        if (locale=="en"){
            privacyWebview.loadUrl(privacyUrlEnglish)
        }

        if (locale=="ms"){
            privacyWebview.loadUrl(privacyUrlMalay)
        }

        return view

    }

    private lateinit var privacyWebview: WebView
    private var privacyUrlEnglish = "http://mobile.terminal-app.example:90/mobile/privacy-policy/index.html"
    private var privacyUrlMalay = "http://mobile.terminal-app.example:90/mobile/privacy-policy/privacy_policy_my.html"
}
