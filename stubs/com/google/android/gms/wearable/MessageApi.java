/*
 * Stand-in for Google Play services' MessageApi. A message to a node in Wearable.CONNECTED_NODES
 * goes to every added MessageListener on the main looper; a message to any other node fails and
 * goes nowhere.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** Status code for a message to a node that is not connected. */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    /** Source node id of messages sent from this process. */
    static final String LOCAL_NODE_ID = "local";

    private static final CopyOnWriteArrayList<MessageListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (deliver(nodeId, path, data) == null) {
            return new PendingResult<>(new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
        }
        return new PendingResult<>(new SendMessageResult(Status.SUCCESS));
    }

    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        // Adding a listener that is already added changes nothing.
        LISTENERS.addIfAbsent(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        LISTENERS.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Delivers a message to the listeners; returns its request id, or null if the node is not connected. */
    static Integer deliver(String nodeId, final String path, byte[] data) {
        if (!Wearable.isConnected(nodeId)) {
            return null;
        }
        final byte[] copy = data == null ? null : data.clone();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : LISTENERS) {
                    // A listener removed by an earlier one in this delivery no longer hears it.
                    if (LISTENERS.contains(listener)) {
                        listener.onMessageReceived(new Event(path, copy, LOCAL_NODE_ID));
                    }
                }
            }
        });
        return NEXT_REQUEST_ID.getAndIncrement();
    }

    private static final class Event implements MessageEvent {
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        Event(String path, byte[] data, String sourceNodeId) {
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }
}
