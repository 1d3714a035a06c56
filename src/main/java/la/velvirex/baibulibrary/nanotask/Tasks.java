/*
 * Each call creates a new CompletionTask, hands the BackgroundWork to its AbstractTask base and
 * calls execute(). The base class's onSuccess and onError hooks land in CompletionTask, which adds
 * the context and passes them on to the Completion. A result that arrives after the context has
 * been collected is dropped without calling either method.
 */
package la.velvirex.baibulibrary.nanotask;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Runs a piece of work off the UI thread and hands its result back on the UI thread.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * Runs work in the background, then calls completion.onSuccess or onError in the UI thread.
     * The context is held weakly; if it is gone by then, nothing is called.
     */
    public static <T> void executeInBackground(Context context, BackgroundWork<T> backgroundWork,
                                               Completion<T> completion) {
        new CompletionTask<T>(context, backgroundWork, completion).execute();
    }

    /**
     * Bridges AbstractTask's result hooks to the two-argument Completion callbacks by prefixing
     * the context.
     */
    private static class CompletionTask<T> extends AbstractTask<T> {
        private final WeakReference<Context> contextRef;
        private final Completion<T> completion;

        CompletionTask(Context context, BackgroundWork<T> backgroundWork, Completion<T> completion) {
            super(backgroundWork);
            // Only the context is held weakly; the Completion, and whatever it refers to, is held
            // strongly by the task.
            this.contextRef = new WeakReference<Context>(context);
            this.completion = completion;
        }

        @Override
        protected void onSuccess(T result) {
            Context context = contextRef.get();
            if (context != null) {
                completion.onSuccess(context, result);
            }
        }

        @Override
        protected void onError(Exception e) {
            Context context = contextRef.get();
            if (context != null) {
                completion.onError(context, e);
            }
        }
    }
}
