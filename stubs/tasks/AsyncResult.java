// Stand-in for the Play services Task (not rebuilt here): a result that completes once, then
// calls its listeners on the main thread (a listener added later is called at once, posted).
package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AsyncResult<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CompletionListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public synchronized AsyncResult<T> addCompletionListener(Activity activity, final CompletionListener<T> listener) {
        if (complete)
            post(listener);
        else
            listeners.add(listener);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && successful;
    }

    /** Completes the result and notifies the listeners added so far. */
    public synchronized void complete(boolean success) {
        if (complete)
            return;
        complete = true;
        successful = success;
        for (CompletionListener<T> l : listeners)
            post(l);
        listeners.clear();
    }

    private void post(final CompletionListener<T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(AsyncResult.this);
            }
        });
    }
}
