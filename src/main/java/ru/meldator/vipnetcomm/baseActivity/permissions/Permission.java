/*
 * Runtime permissions the app asks for, each with a priority, its manifest name, a message string
 * resource and a request code. request drops those already granted and passes the rest to the
 * system in one call, combining their codes into a single request code. From Android M on,
 * ALERT_WINDOW reads its state from the overlay setting instead of the usual permission check.
 */
package ru.meldator.vipnetcomm.baseActivity.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetcomm.R;

public enum Permission {

    MICROPHONE(Priority.NON_CRITICAL, Manifest.permission.RECORD_AUDIO,
            R.string.error_no_microphone_permission, 1024),
    PHONE(Priority.NON_CRITICAL, Manifest.permission.READ_PHONE_STATE,
            R.string.error_no_telephone_permission, 2048),
    ALERT_WINDOW(Priority.NON_CRITICAL, Manifest.permission.SYSTEM_ALERT_WINDOW,
            R.string.error_no_alert_window_permission, 4096) {

        @Override
        public boolean isGranted(Context context) {
            // From M on, overlay access is granted in system settings, so its state is read there;
            // earlier versions use the ordinary check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            } else {
                return super.isGranted(context);
            }
        }
    };

    /**
     * Приоритет недостающего разрешения.
     */
    public enum Priority {
        /**
         * Критическое разрешение.
         */
        CRITICAL,
        /**
         * Не критическое разрешение.
         */
        NON_CRITICAL
    }

    final Priority priority;
    public final String manifestPermission;
    final int descriptionId;
    final int requestCode;

    /**
     * @param priority          приоритет отсутствия разрешения
     * @param manifestPermission название разрешения в манифесте, см {@link Manifest.permission}
     * @param descriptionId     id ресурса строки с описанием разрешения
     * @param requestCode       код разрешения в рамках запроса разрешений. Совпадение кода приведет к неоднозначной обработке ответа на запрос.
     */
    Permission(Priority priority, String manifestPermission, int descriptionId, int requestCode) {
        this.priority = priority;
        this.manifestPermission = manifestPermission;
        this.descriptionId = descriptionId;
        this.requestCode = requestCode;
    }

    public static void request(Activity activity, Permission... permissions) {
        List<Permission> notGrantedPermission = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!permission.isGranted(activity)) {
                notGrantedPermission.add(permission);
            }
        }
        // The varargs parameter is reused to hold only the missing permissions; if all are
        // granted, nothing is requested.
        permissions = notGrantedPermission.toArray(new Permission[notGrantedPermission.size()]);
        if (permissions.length == 0) return;

        List<String> manifestPermissions = new ArrayList<>();
        for (Permission permission : permissions) {
            manifestPermissions.add(permission.manifestPermission);
        }
        // The codes are combined with bitwise OR, e.g. MICROPHONE 1024 and PHONE 2048 give 3072,
        // so each distinct bit stays recoverable from the combined code. getAsInt cannot fail here
        // because the array is non-empty after the check above.
        ActivityCompat.requestPermissions(activity, manifestPermissions.toArray(new String[permissions.length]),
                Stream.of(permissions)
                        .mapToInt(permission -> permission.requestCode)
                        .reduce((left, right) -> left | right)
                        .getAsInt());
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * Ordinary granted check on the manifest name; ALERT_WINDOW overrides it.
     */
    public boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads the string resource named by descriptionId from the given context.
     */
    public String getDescription(Context context) {
        return context.getString(descriptionId);
    }
}
