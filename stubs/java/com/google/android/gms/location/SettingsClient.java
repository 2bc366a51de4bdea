// Stand-in for Google Play services' SettingsClient: the location settings check as a Task, which
// fails with a ResolvableApiException when the settings do not fit.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class SettingsClient {
    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable r) {
            r.run();
        }
    };

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(final LocationSettingsRequest request) {
        // NOW runs the check on the calling thread, so the Task is already complete on return; the
        // Play services Task completes later.
        return Tasks.call(NOW, new Callable<LocationSettingsResponse>() {
            @Override
            public LocationSettingsResponse call() throws Exception {
                Status status = LocationServices.check(context, request);
                if (status.getStatusCode() != LocationSettingsStatusCodes.SUCCESS) throw new ResolvableApiException(status);
                return new LocationSettingsResponse();
            }
        });
    }
}
