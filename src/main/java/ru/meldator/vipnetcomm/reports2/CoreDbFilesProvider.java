/*
 * Lists the files in the Accounts/user folder under the core working directory, returning an empty
 * array when that folder does not exist.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;

import java.io.File;

import ru.meldator.vipnetconnectwrapper.files.WorkingDir;

/**
 * Возвращает массив файлов бд ядра
 */
class CoreDbFilesProvider {

    private static final String CORE_DB_DIR = "Accounts/user";

    static File[] getCoreDbFiles(Context context){
        File coreDbFile = new File(WorkingDir.getCoreWorkingDirPath(context), CORE_DB_DIR);
        return coreDbFile.exists() ? coreDbFile.listFiles() : new File[0];
    }

}
