package ru.meldator.vipnetcomm.baseActivity.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Разрешения, которые {@link PermissionHandlingActivity} запрашивает при возобновлении,
 * если они ещё не выданы.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPermissions {
    /**
     * RUNTIME retention is required because PermissionHandlingActivity reads this by reflection.
     */
    Permission[] permissions();
}
