// Stand-in for the Anko helpers the app calls (Anko is not served by any registry here):
// Context.toast, and startActivity / intentFor with extras given as key-value pairs.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    putExtraPairs(Intent(this, T::class.java), params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(putExtraPairs(Intent(this, T::class.java), params))

/** Puts each value in the intent's extras under its key; the app passes only Strings. */
@PublishedApi
internal fun putExtraPairs(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) intent.putExtra(key, value as String?)
    return intent
}
