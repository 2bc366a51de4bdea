// Stand-in for Google Play services' Task: completes once with a result or an exception; listeners
// run on the main looper, also when added after completion. Tasks.call makes and completes one.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Task<TResult> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    void complete(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.result = result;
            this.exception = exception;
            complete = true;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        done.countDown();
        for (Runnable r : toRun) post(r);
    }

    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return done.await(timeout, unit);
    }

    synchronized Exception failure() {
        return exception;
    }

    private Task<TResult> whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return this;
            }
        }
        post(r);
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    /** Listeners tied to an activity are dropped once it is destroyed. */
    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                // Play services drops an activity-scoped listener at the activity's onStop; this
                // stub checks only isDestroyed, when the listener would run, so a stopped but live
                // activity still gets the result.
                if (exception == null && !activity.isDestroyed()) listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                // The same difference from Play services holds for failure listeners.
                if (exception != null && !activity.isDestroyed()) listener.onFailure(exception);
            }
        });
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }
}
