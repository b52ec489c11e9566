/*
 * Stand-in for Google Fit's ConfigApi. disableFit drops the app's stored history and answers
 * status 5010, the code the app takes to mean Fit is now disabled.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class ConfigApi {
    static final int FIT_DISABLED = 5010;

    ConfigApi() {
    }

    public PendingResult<Status> disableFit(GoogleApiClient client) {
        HistoryApi.clear();
        return new PendingResult<>(new Status(FIT_DISABLED));
    }
}
