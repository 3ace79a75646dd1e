/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. An incoming message logs its
 * message type, and a new registration token is logged as-is. Nothing is stored or displayed.
 */
package pelrerex.tbsbts

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService(){
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val messageType = remoteMessage.messageType
        Log.e("tag", "$messageType")

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("tag", token)

    }

}
