/*
 * Stand-in for the separate VPN client app's exported report activity
 * (<pkg>/com.meldator.vipnetandroidclient.ui.reports.ExportedMakeReportActivity): it writes a zip of
 * the client's logs into the Uri it was started with (write grant from the caller) and returns
 * RESULT_OK, or RESULT_CANCELED when it cannot. answer() plays the system's part of delivering
 * the caller's startActivityForResult to it and the result back.
 */
package standin.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MakeReportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientApp app = ClientApp.current();
        Uri target = getIntent().getData();
        int result = RESULT_CANCELED;
        if (app != null && target != null) {
            app.log("report requested into " + target);
            File[] logs = app.logsDir().listFiles();
            try (OutputStream out = getContentResolver().openOutputStream(target, "wt");
                 ZipOutputStream zip = new ZipOutputStream(out)) {
                for (int i = 0; logs != null && i < logs.length; i++) {
                    zip.putNextEntry(new ZipEntry(logs[i].getName()));
                    zip.write(Files.readAllBytes(logs[i].toPath()));
                    zip.closeEntry();
                }
                result = RESULT_OK;
            } catch (Exception e) {
                app.log("report failed: " + e);
            }
        }
        setResult(result);
        finish();
    }

    /**
     * If the caller's next activity-for-result is this report activity of the installed client, runs
     * it and hands its result to the caller. Returns false (leaving the queue as it was) otherwise.
     */
    public static boolean answer(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        ClientApp app = ClientApp.current();
        if (next == null || app == null || next.intent.getComponent() == null
                || !app.pkg.equals(next.intent.getComponent().getPackageName())
                || !ClientApp.REPORT_ACTIVITY.equals(next.intent.getComponent().getClassName())) {
            return false;
        }
        shadow.getNextStartedActivityForResult();
        ActivityController<MakeReportActivity> controller = Robolectric.buildActivity(MakeReportActivity.class, next.intent).create();
        MakeReportActivity activity = controller.get();
        shadow.receiveResult(next.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        controller.destroy();
        return true;
    }
}
