package la.velvirex.baibulibrary.nanotask;

import android.content.Context;

/**
 * Receiver of task completion.
 * @param <T> result type
 */
public interface Completion<T> {

    /**
     * Call if everything happen without exception in UI thread.
     * @param context context
     * @param result result
     */
    void onSuccess(Context context, T result);

    /**
     * Call if an exception happen during task execution in UI thread.
     * @param context context
     * @param e exception
     */
    void onError(Context context, Exception e);
}
