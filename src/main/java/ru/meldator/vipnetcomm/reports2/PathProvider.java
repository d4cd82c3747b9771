/*
 * Builds the app-private base path <files dir>/VipNetComm that holds the Crash and Logger folders.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;

class PathProvider {

    private static final String BASE_DIR_NAME = "VipNetComm";

    static String getBaseDirPath(Context context){
        return context.getFilesDir().getAbsolutePath() + "/" + BASE_DIR_NAME;
    }

}
