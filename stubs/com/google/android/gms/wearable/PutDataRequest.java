/*
 * Stand-in for Google Play services' PutDataRequest: the path and data of an item to put.
 */
package com.google.android.gms.wearable;

public final class PutDataRequest {
    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    String getPath() {
        return path;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
