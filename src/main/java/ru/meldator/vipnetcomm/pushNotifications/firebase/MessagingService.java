/*
 * Firebase messaging entry point: a new token triggers the registration job, and each message's
 * body is passed on to PushHandler.
 */
package ru.meldator.vipnetcomm.pushNotifications.firebase;

import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.pushNotifications.DeviceRegistrationJobService;
import ru.meldator.vipnetcomm.pushNotifications.PushHandler;

public class MessagingService extends FirebaseMessagingService {

    private static final Logger L = LoggerFactory.getLogger(MessagingService.class.getSimpleName());

    @Override
    public void onNewToken(String token) {
        L.debug("new token : {}", token);
        // The token argument is only logged; the job fetches the current token from Firebase
        // itself.
        DeviceRegistrationJobService.schedule(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.debug("onMessageReceived");
        // Stays an empty string when the message has no data map, while a data map without a body
        // key passes null instead.
        String body = "";
        Map<String, String> data = remoteMessage.getData();

        if (data != null) {
            L.debug("title: {}", data.get("title"));

            body = data.get("body");
            L.debug("body: {}", body);
            // The Base64-decoded text is only logged; handlePush still receives the raw body.
            String decodedBody = decodeBody(body);

            if (decodedBody != null) {
                L.debug("decoded body : {}", decodedBody);
            }
        }

        PushHandler.handlePush(getApplicationContext(), body);
    }

    private String decodeBody(String body) {
        try {
            // Any decoding exception yields null, which just skips the decoded-body log line.
            return new String(Base64.decode(body, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

}
