/*
 * Returns the client app id as text from a short-lived client API handle, which try-with-resources
 * closes, or the string "unavailable" if any step throws.
 */
package ru.meldator.vipnetcomm.monitoring.collectors;

import android.content.Context;

import ru.meldator.vipnet.client.ViPNetClientApi;

public class DeviceId {

    public static String get(Context context) {
        try (ViPNetClientApi viPNetClientApi = ViPNetClientApi.from(context)) {
            String appId = viPNetClientApi.getClientAppId().toString();
            viPNetClientApi.dispose();
            return appId;
        } catch (Throwable e) {
            return "unavailable";
        }
    }
}
