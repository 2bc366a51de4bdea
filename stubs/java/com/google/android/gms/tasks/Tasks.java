// Stand-in for Google Play services' Tasks: await blocks until a Task completes; call runs a
// Callable on an executor and completes a Task with its outcome.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.await(timeout, unit)) throw new TimeoutException("Timed out waiting for Task");
        Exception e = task.failure();
        if (e != null) throw new ExecutionException(e);
        return task.getResult();
    }

    public static <TResult> Task<TResult> call(Executor executor, final Callable<TResult> callable) {
        final Task<TResult> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TResult result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    task.complete(null, e);
                    return;
                }
                task.complete(result, null);
            }
        });
        return task;
    }
}
