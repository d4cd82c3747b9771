/*
 * A FileProvider that adds no behaviour of its own. getAuthority builds its authority from the
 * caller's package name and a fixed suffix.
 */
package ru.meldator.vipnet.client;

import android.content.Context;

import androidx.core.content.FileProvider;

public class ReportFileProvider extends FileProvider
{

    /**
     * Получить имя авторизации ReportFileProvider
     */
    public static String getAuthority(Context targetContext)
    {
        return targetContext.getPackageName() + ".saveToCacheProvider";
    }

}
