/*
 * Second signup step. It takes the email, username and password passed in by the previous screen
 * and collects an IC, a name and two phone numbers. When next is tapped, each empty field shows a
 * short-lived alert that fades out, and `timer` hides the alerts after 2000 ms. Only when all four
 * fields are filled does it start `SignupActivity`, carrying all seven values as extras. Entering
 * the screen slides left, and leaving through either back path slides right.
 */
package pelrerex.tbsbts

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class SignupActivityTwo : AppCompatActivity() {
    /**
     * These three are set in `onCreate` from the launching intent; reading them before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var email: String
    private lateinit var username: String
    private lateinit var password: String

    /**
     * `length()` counts raw characters, so only a field with zero characters counts as empty; a
     * single space passes.
     */
    fun checkicempty(): Boolean {
        return findViewById<EditText>(R.id.ic_field).length() == 0
    }

    fun checkifnameempty(): Boolean {
        return findViewById<EditText>(R.id.name_field).length() == 0
    }

    fun checkp1empty(): Boolean {
        return findViewById<EditText>(R.id.phone1_field).length() == 0
    }

    fun checkp2empty(): Boolean {
        return findViewById<EditText>(R.id.phone2_field).length() == 0
    }

    /**
     * Each process method posts its own `timer`, so three empty fields queue three hide tasks,
     * each of which hides all three alerts.
     */
    fun processIc() {
        if (checkicempty()) {
            findViewById<TextView>(R.id.ic_alert).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ic_alert).text = "IC Cannot Be Empty"
            fadeOut(findViewById(R.id.ic_alert))
            timer()
        }
    }

    fun processName() {
        if (checkifnameempty()) {
            findViewById<TextView>(R.id.name_alert).visibility = View.VISIBLE
            findViewById<TextView>(R.id.name_alert).text = "Name cannot be empty"
            fadeOut(findViewById(R.id.name_alert))
            timer()
        }
    }

    fun processP1() {
        if (checkp1empty()) {
            findViewById<TextView>(R.id.phone_alert).visibility = View.VISIBLE
            findViewById<TextView>(R.id.phone_alert).text = "Phone Cannot Be Empty"
            fadeOut(findViewById(R.id.phone_alert))
            timer()
        }
    }

    /**
     * This writes to the same `phone_alert` view as `processP1`, so with both phones empty the
     * text is set twice and two hide tasks are posted.
     */
    fun processP2() {
        if (checkp2empty()) {
            findViewById<TextView>(R.id.phone_alert).visibility = View.VISIBLE
            findViewById<TextView>(R.id.phone_alert).text = "Phone Cannot Be Empty"
            fadeOut(findViewById(R.id.phone_alert))
            timer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The `!!` throws if the activity's theme provides no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.signup_layout_two)
        // Called right after `setContentView` in `onCreate`, this sets the entry animation for
        // this screen.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)

        // The `!!` throws `NullPointerException` if the launching intent lacks any of these three
        // extras, so the previous step must always put all three.
        email = intent.getStringExtra("email")!!
        username = intent.getStringExtra("username")!!
        password = intent.getStringExtra("password")!!

        findViewById<Button>(R.id.next_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // All four checks run first so every empty field gets its alert at once; the
                // nested checks below then start the next screen only when none is empty, and any
                // empty field leaves the screen unchanged.
                processIc()
                processName()
                processP1()
                processP2()
                if (!checkicempty()) {
                    if (checkifnameempty()) {
                    } else {
                        if (checkp1empty()) {
                        } else {
                            if (checkp2empty()) {

                            } else {
                                // On API 21 and up, the `dottwo` image is shared with the next
                                // screen under the transition name "dottrans"; the receiving
                                // layout must use the same name for the shared-element animation
                                // to match.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    val ic = findViewById<EditText>(R.id.ic_field).text.toString()
                                    val name = findViewById<EditText>(R.id.name_field).text.toString()
                                    val p1 = findViewById<EditText>(R.id.phone1_field).text.toString()
                                    val p2 = findViewById<EditText>(R.id.phone2_field).text.toString()

                                    val intent = Intent (this@SignupActivityTwo, SignupActivity::class.java)
                                    val options = ActivityOptions.makeSceneTransitionAnimation(this@SignupActivityTwo,
                                            findViewById<ImageView>(R.id.dottwo), "dottrans")
                                    // Any reader of these seven extras must use these exact keys:
                                    // "email", "username", "password", "ic", "name", "p1", "p2".
                                    intent.putExtra("email",email)
                                    intent.putExtra("username",username)
                                    intent.putExtra("password",password)
                                    intent.putExtra("ic",ic)
                                    intent.putExtra("name",name)
                                    intent.putExtra("p1",p1)
                                    intent.putExtra("p2",p2)
                                    startActivity(intent, options.toBundle())
                                } else {
                                    // Below API 21, the same seven extras are sent but the
                                    // activity starts without a shared-element transition.
                                    val ic = findViewById<EditText>(R.id.ic_field).text.toString()
                                    val name = findViewById<EditText>(R.id.name_field).text.toString()
                                    val p1 = findViewById<EditText>(R.id.phone1_field).text.toString()
                                    val p2 = findViewById<EditText>(R.id.phone2_field).text.toString()

                                    val intent = Intent (this@SignupActivityTwo, SignupActivity::class.java)
                                    intent.putExtra("email",email)
                                    intent.putExtra("username",username)
                                    intent.putExtra("password",password)
                                    intent.putExtra("ic",ic)
                                    intent.putExtra("name",name)
                                    intent.putExtra("p1",p1)
                                    intent.putExtra("p2",p2)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                } else {
                }
            }
        })

        findViewById<Button>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This calls the overridden `onBackPressed` below, so the on-screen back button
                // and system back play the same right-slide animation.
                onBackPressed()
            }
        })
    }

    /**
     * `Handler()` binds to the calling thread's looper, which is the main thread when called from
     * a click. After 2000 ms it hides all three alerts, whichever one triggered it.
     */
    fun timer() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.ic_alert).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.name_alert).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.phone_alert).visibility = View.INVISIBLE
            }
        }, 2000)
    }

    fun fadeOut(view: View) {
        // Change alpha from fully visible to invisible
        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        // toAlpha = 0.0 = completely transparent
        fadeOut.interpolator = AccelerateInterpolator()
        // With a 1000 ms offset and a 1000 ms duration, the alert stays opaque for 1 s and then
        // fades over the next second, ending at 2000 ms, when `timer` hides it.
        // `AnimationSet(false)` lets the child keep its own accelerate interpolator.
        fadeOut.startOffset = 1000
        fadeOut.duration = 1000

        val animation = AnimationSet(false)
        animation.addAnimation(fadeOut)

        view.animation = animation
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // `super.onBackPressed()` finishes the activity first; the transition set afterwards
        // replaces the exit animation with a right slide, the reverse of the entry.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out)
    }
}
