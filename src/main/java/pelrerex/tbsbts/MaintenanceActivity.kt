package pelrerex.tbsbts

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown by SplashActivity when the server's maintenance flag is "1": the service is closed for now.
 */
class MaintenanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maintenance_layout)
    }
}
