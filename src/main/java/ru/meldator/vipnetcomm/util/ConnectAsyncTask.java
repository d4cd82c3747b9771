/*
 * Runs a given Runnable off the main thread as an AsyncTask on one shared fixed pool. Up to 16
 * such tasks run at once and later ones queue.
 */
package ru.meldator.vipnetcomm.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectAsyncTask extends AsyncTask<Void, Void, Void> {

    public final static Executor executor = Executors.newFixedThreadPool(16);

    private Runnable runnable;

    private ConnectAsyncTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        runnable.run();
        return null;
    }

    public static void execute(Runnable runnable) {
        new ConnectAsyncTask(runnable).executeOnExecutor(executor);
    }

}
