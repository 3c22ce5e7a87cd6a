// Stand-in for the Play services Task (not rebuilt here): a result that completes once, then
// calls its listeners on the main thread (a listener added later is called at once, posted).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    /**
     * The activity is ignored; the real Task drops the listener when that activity stops.
     */
    public synchronized Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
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
        for (OnCompleteListener<TResult> l : listeners)
            post(l);
        listeners.clear();
    }

    private void post(final OnCompleteListener<TResult> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
