/*
 * Stand-in for Google Play services' Wearable entry point. One data layer is shared by the phone
 * side and the watch side of this process. The host says which peers are paired by filling
 * CONNECTED_NODES (empty: no peer paired).
 */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");

    /** Host hook: the nodes the data layer can reach. */
    public static final List<Node> CONNECTED_NODES = new CopyOnWriteArrayList<>();

    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    static boolean isConnected(String nodeId) {
        for (Node node : CONNECTED_NODES) {
            if (node.getId().equals(nodeId)) {
                return true;
            }
        }
        return false;
    }
}
