// Stand-in for Google Play services' RuntimeExecutionException: Task.getResult() throws it, wrapping
// the failure, when the task failed.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
