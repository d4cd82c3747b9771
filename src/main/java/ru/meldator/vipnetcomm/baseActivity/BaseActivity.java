/*
 * Base activity that restarts the interface from MainActivity when the account changes. The change
 * is picked up either in onStart, through a flag in ApplicationPreferences, or through an
 * ACCOUNT_CHANGED_ACTION broadcast while the activity is started. onStart and onStop pair the
 * receiver's registration, and each resume makes sure the log service is running.
 */
package ru.meldator.vipnetcomm.baseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.ApplicationPreferences;
import ru.meldator.vipnetcomm.application.DropCoreLogsService;
import ru.meldator.vipnetcomm.main.MainActivity;

public class BaseActivity extends AppCompatActivity {

    public static final String ACCOUNT_CHANGED_ACTION = "ru.meldator.vipnetcomm.baseActivity.ACCOUNT_CHANGED_ACTION";

    private AccountChangedReceiver accountChangedReceiver;
    private IntentFilter accountChangedFilter;
    /**
     * True only between a registration in onStart and the matching onStop. The restart branch of
     * onStart registers nothing, and unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;

    ApplicationPreferences applicationPreferences;

    /**
     * Если аккаунт был сменён, интерфейс перезапускается с {@link MainActivity},
     * иначе регистрируется приёмник уведомлений о смене аккаунта.
     */
    @Override
    protected void onStart() {
        super.onStart();
        accountChangedReceiver = new AccountChangedReceiver();
        accountChangedFilter = new IntentFilter(ACCOUNT_CHANGED_ACTION);
        applicationPreferences = new ApplicationPreferences(this);
        if (applicationPreferences.isAccountChanged()) {
            // The flag is cleared before restarting so the next onStart of a BaseActivity does not
            // restart again.
            applicationPreferences.edit().accountChanged(false).apply();
            restartUi();
        } else {
            registerReceiver(accountChangedReceiver, accountChangedFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        if (receiverRegistered) {
            unregisterReceiver(accountChangedReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Failures to start the service are swallowed so they never break resuming the screen.
        try {
            DropCoreLogsService.startIfNotStarted(this);
        } catch (Exception ignored) {
            //ignore
        }
    }

    protected void initToolbar(Toolbar toolbar) {
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this call
        // must come first.
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back_white);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void restartUi() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity of the current task, leaving
        // MainActivity as the only root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    private class AccountChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same clearing as in onStart, here for a change announced while this activity is
            // started.
            applicationPreferences.edit().accountChanged(false).apply();
            restartUi();
        }
    }
}
