package pelrerex.tbsbts

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService(){
    override fun onMessageReceived(p0: RemoteMessage) {
        super.onMessageReceived(p0)

        val messageType = p0.messageType
        Log.e("tag", "$messageType")

    }

    /**
     * Called when FCM issues or rotates this device's token, which is only logged here.
     */
    override fun onNewToken(p0: String) {
        super.onNewToken(p0)
        Log.e("tag", p0)

    }

}
