/*
 * Activity base that binds ButterKnife views after creation and, on resume, requests the
 * permissions listed in its class's RequiresPermissions annotation, once per instance.
 */
package ru.meldator.vipnetcomm.baseActivity.permissions;

import android.os.Bundle;

import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.baseActivity.BaseActivity;

public class PermissionHandlingActivity extends BaseActivity {

    private boolean alreadyRequested;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Bound in onPostCreate so the content view set in a subclass's onCreate is already in
        // place.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!alreadyRequested) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        Class<? extends PermissionHandlingActivity> clazz = getClass();
        if (clazz.isAnnotationPresent(RequiresPermissions.class)) {
            RequiresPermissions requiresPermissions = clazz.getAnnotation(RequiresPermissions.class);
            Permission[] permissions = requiresPermissions.permissions();
            if (permissions.length > 0) {
                Permission.request(this, permissions);
            }
            // Set even when the annotation lists nothing, so returning from the system permission
            // dialog through onResume does not prompt again. Classes without the annotation
            // re-check on every resume.
            alreadyRequested = true;
        }
    }
}
