/*
 * Opens the URL passed as "result" in a WebView by POSTing the "data" extra as the request body,
 * with JavaScript enabled. Back asks before leaving.
 */
package pelrerex.tbsbts

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class CreditActivity : AppCompatActivity() {

    internal lateinit var webView: WebView
    internal lateinit var data:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credit_layout)

        val url = intent.getStringExtra("result")
        // Both extras are required, because a missing one makes the !! throw during onCreate.
        data = intent.getStringExtra("data")!!

        webView = findViewById(R.id.credit_webview)
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // The body is sent as the UTF-8 bytes of data.
        webView.postUrl(url!!,data.toByteArray())

    }

    override fun onBackPressed() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Go to apps?")
        alertDialog.setMessage("Do you want to redirect to the apps?")
        // Yes finishes this activity, while No only dismisses the dialog, so back never steps
        // through the WebView's own history.
        alertDialog.setPositiveButton("Yes") { _, _ ->
            finish()
        }
        alertDialog.setNegativeButton("No") { _, _ -> }
        alertDialog.show()
    }
}
