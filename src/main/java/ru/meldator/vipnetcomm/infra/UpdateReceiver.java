/*
 * Broadcast receiver that reads the status message stored in ApplicationPreferences and blanks it
 * when the message contains a four-part number that starts with 1. An empty message, a missing
 * message, or one with no such number is left unchanged.
 */
package ru.meldator.vipnetcomm.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.application.ApplicationPreferences;

/**
 * Статусное сообщение может быть записано в preferences в ходе работы 1 версии. Оно не актуально
 * для версии 2+, поэтому мы должны удалить его при обновлении.
 */
public class UpdateReceiver extends BroadcastReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateReceiver.class.getSimpleName());
    private static final Pattern APP_VERSION_PATTERN = Pattern.compile("1\\.\\d\\.\\d\\.\\d{1,3}");

    @Override
    public void onReceive(Context context, Intent intent) {
        context = context.getApplicationContext();
        ApplicationPreferences preferences = new ApplicationPreferences(context);
        String statusMessage = preferences.statusMessage();
        if (TextUtils.isEmpty(statusMessage)) {
            return;
        }
        Matcher matcher = APP_VERSION_PATTERN.matcher(statusMessage);
        if (matcher.find()) {
            preferences.edit().statusMessage("").apply();
            LOG.debug("clear status message on update to 2+ version, statusMessage was: {}", statusMessage);
        }
    }

}
