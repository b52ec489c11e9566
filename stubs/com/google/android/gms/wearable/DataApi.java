/*
 * Stand-in for Google Play services' DataApi. Items are kept in memory by path; each put replaces
 * the item at its path and every added DataListener gets a change event on the main looper.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private static final Map<String, DataItem> ITEMS = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<DataListener> LISTENERS = new CopyOnWriteArrayList<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.getPath(), request.getDataMap());
        ITEMS.put(item.getPath(), item);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DataListener listener : LISTENERS) {
                    // A listener removed by an earlier one in this delivery no longer hears it.
                    if (LISTENERS.contains(listener)) {
                        listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                    }
                }
            }
        });
        return new PendingResult<>(new DataItemResult(Status.SUCCESS));
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        // Adding a listener that is already added changes nothing.
        LISTENERS.addIfAbsent(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        LISTENERS.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }
}
