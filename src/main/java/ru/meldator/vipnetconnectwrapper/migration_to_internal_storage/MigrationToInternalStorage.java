/*
 * Moves the core working directory from app-specific external storage to the path given by
 * WorkingDir, in two ordered steps: copy everything, then delete the old tree. Each step records
 * completion as a flag in private SharedPreferences, so a later call skips finished steps and
 * resumes an unfinished one. If the old directory is missing or empty, both flags are set at once
 * and nothing is copied. An IOException while copying is logged and swallowed, leaving the copy
 * flag unset, so the copy is retried on the next call.
 */
package ru.meldator.vipnetconnectwrapper.migration_to_internal_storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetconnectwrapper.files.WorkingDir;

public class MigrationToInternalStorage {
    /**
     * Preference file and keys for the two step flags. Renaming them makes existing installs see
     * both steps as not done.
     */
    private static final String PREFS_NAME = "migration_to_internal_storage";
    private static final String KEY_STEP_COPY_COMPLETED = "step_copy_completed";
    private static final String KEY_STEP_REMOVE_OLD_COMPLETED = "step_remove_old_completed";

    /**
     * Directory name under getExternalFilesDir(null) that holds the data to migrate.
     */
    private static final String OLD_EXTERNAL_CORE_WORKING_DIR = "Vipnetcomm";

    private static final Logger L = LoggerFactory.getLogger(MigrationToInternalStorage.class.getSimpleName());

    /**
     * The removal step is reached only if the copy step returns normally. An IOException jumps to
     * the catch, so old files are kept after a failed copy. A RuntimeException, such as from a
     * failed mkdirs, is not caught and reaches the caller.
     */
    public static void migrateIfRequired(Context ctx){
        try{
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean isCopyInternalCompleted = prefs.getBoolean(KEY_STEP_COPY_COMPLETED, false);
            L.debug("copy step completed : {}", isCopyInternalCompleted);
            if(!isCopyInternalCompleted){
                performCopyStep(ctx);
            }

            // apply updates the in-memory preferences at once, so this read sees the flag that the
            // copy step's early-return branch may have just set.
            boolean isRemoveOldCompleted = prefs.getBoolean(KEY_STEP_REMOVE_OLD_COMPLETED, false);
            L.debug("remove old step completed : {}", isRemoveOldCompleted);
            if(!isRemoveOldCompleted){
                performRemoveOldStep(ctx);
            }
        }catch (IOException err){
            L.error(err.toString(), err);
        }
    }

    private static void performCopyStep(Context ctx) throws IOException {
        L.debug("perform copy step ...");
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        File oldWorkingDir = new File(ctx.getExternalFilesDir(null), OLD_EXTERNAL_CORE_WORKING_DIR);
        // An empty directory counts as nothing to migrate. Both steps are marked done here, so the
        // removal step does not run for it.
        if(!oldWorkingDir.exists() || oldWorkingDir.list().length == 0) {
            L.debug("old working dir not exists or empty, migration not required");
            prefs.edit().putBoolean(KEY_STEP_COPY_COMPLETED, true).putBoolean(KEY_STEP_REMOVE_OLD_COMPLETED, true).apply();
            return;
        }

        // Top-level entries go directly under newWorkingDir: a file becomes newWorkingDir/name,
        // and a subdirectory becomes newWorkingDir/dirname/...
        File newWorkingDir = new File(WorkingDir.getCoreWorkingDirPath(ctx));

        for(File copyThis : oldWorkingDir.listFiles()){
            copy(copyThis, newWorkingDir);
        }

        // Set only after every entry has been copied without an exception.
        prefs.edit().putBoolean(KEY_STEP_COPY_COMPLETED, true).apply();

        L.debug("perform copy step completed");
    }

    private static void performRemoveOldStep(Context ctx){
        L.debug("perform remove old step ...");
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        File oldWorkingDir = new File(ctx.getExternalFilesDir(null), OLD_EXTERNAL_CORE_WORKING_DIR);
        // If the directory is already gone, the step is only recorded.
        if(!oldWorkingDir.exists()) {
            L.debug("old working dir not exists, remove not required");
            prefs.edit().putBoolean(KEY_STEP_REMOVE_OLD_COMPLETED, true).apply();
            return;
        }

        remove(oldWorkingDir);

        // remove does not report failed deletions, so the step is recorded once the walk ends.
        prefs.edit().putBoolean(KEY_STEP_REMOVE_OLD_COMPLETED, true).apply();

        L.debug("perform remove old step completed");
    }

    /**
     * Recursive copy. For example, copying directory "a" that holds "b.txt" into /new writes
     * /new/a/b.txt. Target directories are created only when their first file is copied, so an
     * empty source directory yields nothing.
     */
    private static void copy(File copyThis, File copyTo) throws IOException {
        if(copyThis.isDirectory()){
            for(File file : copyThis.listFiles()) {
                copy(file, new File(copyTo, copyThis.getName()));
            }
            return;
        }

        File dstFile = new File(copyTo, copyThis.getName());

        // mkdirs also creates missing parents. A failure raises a RuntimeException.
        if(!copyTo.exists()){
            if(!copyTo.mkdirs()){
                throw new RuntimeException("Unable to create dir : "+copyTo.getAbsolutePath());
            }
        }

        L.debug("copy \"{}\" to \"{}\"", copyThis.getAbsolutePath(), dstFile.getAbsolutePath());

        try(InputStream in = new FileInputStream(copyThis)) {
            // An existing destination file is overwritten. Both streams are closed by
            // try-with-resources, even if a read or write fails.
            try(OutputStream out = new FileOutputStream(dstFile)) {
                byte[] buf = new byte[1024];
                int read;
                // read returns -1 at end of stream. A return of 0 just loops again.
                while((read = in.read(buf)) >= 0){
                    out.write(buf, 0, read);
                }
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. Delete results are not checked.
     */
    private static void remove(File removeThis){
        if(removeThis.isDirectory()){
            for(File file : removeThis.listFiles()){
                remove(file);
            }
        }
        L.debug("delete \"{}\"", removeThis.getAbsolutePath());
        removeThis.delete();
    }
}
