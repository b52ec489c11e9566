/*
 * Stand-in for Google Play services' MessageClient: the Task-based way to send a message through
 * the same in-process layer as MessageApi.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

public final class MessageClient {

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Integer requestId = MessageApi.deliver(nodeId, path, data);
        if (requestId == null) {
            return new Task<>(null, new IllegalStateException("node not connected: " + nodeId));
        }
        return new Task<>(requestId, null);
    }
}
