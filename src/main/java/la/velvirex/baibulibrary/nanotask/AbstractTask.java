/*
 * Runs a BackgroundWork on the AsyncTask worker thread and reports the outcome on the UI thread.
 * doInBackground stores any thrown exception in a field instead of letting it escape.
 * onPostExecute then reads that field to pick onSuccess or onError, and a cancelled task reports
 * nothing.
 */
package la.velvirex.baibulibrary.nanotask;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Base implementation of task.
 * @param <T> result type
 */
abstract class AbstractTask<T> extends AsyncTask<Void, Void, T> {
    private BackgroundWork<T> backgroundWork;
    private Exception exception;

    AbstractTask(BackgroundWork<T> backgroundWork) {
        this.backgroundWork = backgroundWork;
    }

    @Override
    protected final T doInBackground(Void... params) {
        // Stays null when the work throws. The exception branch in onPostExecute then means this
        // null never reaches onSuccess.
        T result = null;
        try {
            result = backgroundWork.doInBackground();
        } catch (Exception e) {
            exception = e;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(T result) {
        if (isCancelled())
            return;

        if (exception == null) {
            onSuccess(result);
        } else {
            Log.w(getClass().getSimpleName(), exception);
            onError(exception);
        }
    }

    /**
     * Call after task finish in UI thread.
     * @param result result
     */
    protected abstract void onSuccess(T result);

    /**
     * Call if an exception happen during task execution.
     * @param e exception
     */
    protected abstract void onError(Exception e);
}
