package la.velvirex.baibulibrary.nanotask;

/**
 * Operation to execute on background.
 * @param <T> result type
 */
public interface BackgroundWork<T> {

    /**
     * Call in background thread (synchronous).
     * @return result type
     * @throws Exception if the work fails
     */
    T doInBackground() throws Exception;
}
