/*
 * Builds the path of the Core subfolder inside the app's private files directory, creating it on
 * first use.
 */
package ru.meldator.vipnetconnectwrapper.files;

import android.content.Context;

import java.io.File;

public class WorkingDir {

    protected static final String PATH_CORE_WORKING_DIR = "/Core";

    public static String getCoreWorkingDirPath(Context context) {
        String coreWorkingDirPath = context.getFilesDir().getAbsolutePath() + PATH_CORE_WORKING_DIR;
        createDirIfRequired(coreWorkingDirPath);
        return coreWorkingDirPath;
    }

    /**
     * Throws RuntimeException when mkdirs fails, so callers of getCoreWorkingDirPath never receive
     * a path that could not be created.
     */
    protected static void createDirIfRequired(String path) {
        File destDir = new File(path);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                throw new RuntimeException("Unable to create dir : " + destDir.getAbsolutePath());
            }
        }
    }

}
