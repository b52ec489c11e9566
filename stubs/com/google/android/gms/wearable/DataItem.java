/*
 * Stand-in for Google Play services' DataItem: an item kept in the data layer under its path.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final String path;
    private final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    String getPath() {
        return path;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
