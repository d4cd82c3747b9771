/*
 * Wraps an alert type whose constant-specific alert method produces the signal; start delegates to
 * it, and SHORT routes to AlertManager's rate-limited short alert.
 */
package ru.meldator.vipnetcomm.notifications;

import android.content.Context;

/**
 * Holds alert signal details
 * */
public class AlertRequest {
    public enum AlertType {
        SHORT {
            @Override
            void alert(Context context) {
                AlertManager.playShortAlert(context);
            }
        };

        abstract void alert(Context context);
    }

    private AlertType type;

    AlertRequest(AlertType type) {
        this.type = type;
    }

    public void start(Context context) {
        type.alert(context);
    }
}
