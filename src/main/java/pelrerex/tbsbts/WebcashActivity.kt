/*
 * Loads a page in a WebView from two strings passed in the launching Intent, and asks for
 * confirmation before leaving when back is pressed. onCreate joins the result and data extras into
 * one URL. If the user confirms leaving, the data string is posted to a fixed decline address in a
 * new WebView and the activity finishes. The dialog handler reads data, which onCreate sets.
 */
package pelrerex.tbsbts

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class WebcashActivity : AppCompatActivity() {
    internal lateinit var data: String
    internal lateinit var result: String
    internal lateinit var webView:WebView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webcash_layout);
        CallSoap()
         // The !! operator throws NullPointerException if the extra is missing, so the caller must
         // supply both "result" and "data".
         result = intent.getStringExtra("result")!!
         data = intent.getStringExtra("data")!!

         webView = findViewById<WebView>(R.id.webcash_webview)
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true;
        webView.settings.domStorageEnabled = true; // local storage only works with DOM storage enabled
        webView.settings.javaScriptCanOpenWindowsAutomatically = true;

        webView.webViewClient = WebViewClient();


        // The URL is plain string concatenation; for example, result "a?" and data "b=1" load
        // "a?b=1".
        webView.loadUrl(result + data);
    }

    /**
     * super.onBackPressed is not called, so back never closes the screen by itself; only the Yes
     * button leads to finish.
     */
    override fun onBackPressed() {
        // Create the object of AlertDialog Builder class
        val builder = AlertDialog.Builder(this)

        // Set the title and message shown in the dialog
        builder.setTitle("Go to apps?")
        builder.setMessage("Do you want to redirect to the apps?")

        // Set the Yes button
        builder.setPositiveButton("Yes", DialogInterface.OnClickListener{ dialogInterface: DialogInterface, i: Int ->
            val webView = WebView(applicationContext)
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = WebChromeClient()
            webView.settings.javaScriptEnabled = true;
            webView.settings.javaScriptCanOpenWindowsAutomatically = true;

            // The data string, encoded as UTF-8 bytes, is sent as the POST body.
            webView.postUrl("https://staging.webcash.com.my/gateway/decline", data.toByteArray())
            setContentView(webView)


            // finish runs right after the post is started and does not wait for the page to load.
            finish();
        })

        // Set the No button
        builder.setNegativeButton("No", DialogInterface.OnClickListener{ dialogInterface: DialogInterface, i: Int ->

        })

        // Create the Alert dialog
        val alertDialog = builder.create()

        // Show the Alert Dialog box
        alertDialog.show()
    }

    inner class WebAppInterface(internal var context: Context) {
        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
        }
        @JavascriptInterface
        fun declineWebPayment(){

        }
    }
}
